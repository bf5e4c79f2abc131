// Stand-in for the Easemob chat SDK: base of a message's content.
package com.easemob.chat;

public abstract class MessageBody {
}
