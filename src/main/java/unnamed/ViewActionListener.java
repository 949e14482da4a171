package unnamed; public interface ViewActionListener { void onViewAction(android.view.View view, boolean checked); }
