/*
 * Groups fixed values shared across the app: broadcast action strings, an empty Extra holder and
 * four integer codes.
 */
package cn.norvovik.pccn.define;

public class Constants
{
    public static class Extra
    {
        
    }
    

    /**
     * A sender and a receiver match only when they use identical action text, so any change here
     * has to suit both sides.
     */
    public static class IntentAction
    {

        public final static String ACTION_NEEDCHOICE_BR1 = "com.infothinker.pccn.activity.needChoice.BR1";
        public final static String ACTION_NEEDCHOICE_BR2 = "com.infothinker.pccn.activity.needChoice.BR2";
        public final static String ACTION_WRITE_NEED_BR  = "com.infothinker.pccn.activity.writeNeed.BR";

        
        public final static String ACTION_REQUIREMENT_BR = "com.infothinker.pccn.activity.requirement.BR";
        
        public final static String ACTION_UPDATE_REQUIREMENT_BR =   "com.norvovik.pccn.activity.requirementDetailActivity";
        public final static String ACTION_UPDATE_REQUIREMENT_DEL = "com.norvovik.pccn.activity.requirementDetailActivity.del";
    }
    
    /**
     * The four codes are the distinct values 1 to 4, so no two cases in a switch over them
     * collide.
     */
    public static final int    KEY_FIRST_INVERSE        = 1;
    public static final int    KEY_FIRST_CLOCKWISE      = 2;
    public static final int    KEY_SECOND_INVERSE       = 3;
    public static final int    KEY_SECOND_CLOCKWISE     = 4;
     
}
