/*
 * Base for an action that keeps a Context and runs later when execute is called.
 */
package cn.norvovik.pccn.util;

import android.content.Context;

/**
 * 可执行的命令
 */
public abstract class Command {

	protected Context context;

	public Command(Context context) {
		this.context = context;
	}

	public abstract void execute();
}
