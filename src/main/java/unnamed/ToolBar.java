package unnamed;

/** A bar of tool buttons. */
public interface ToolBar {
    interface Listener {
        /** toolId is the view id of the pressed tool. */
        void onToolClick(int toolId);
    }
}
