/*
 * Names three action bar styles and converts each to the int 0, 1 or 2 and back, in declaration
 * order.
 */
package android.common;

public enum ActionBarStyle {
    iSpace,iTask,iChat;

    public static int toInt(ActionBarStyle type){
        switch (type){
            case iSpace:
                return 0;
            case iTask:
                return 1;
            case iChat:
                return 2;
        }
        return 0;
    }

    public static ActionBarStyle valueOf(int type){
        switch (type){
            case 0:
                return iSpace;
            case 1:
                return iTask;
            case 2:
                return iChat;
        }
        // Any int other than 0, 1 or 2, such as -1 or 3, falls back to iSpace.
        return iSpace;
    }
}
