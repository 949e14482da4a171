package unnamed;

/** The screens' own dialogs tell their owner which button was pressed. */
public interface DialogHost {
    interface DialogListener {
        /** type is the number the dialog was shown with for that button. */
        void onButtonClick(int type);
    }
}
