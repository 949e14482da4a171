package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

/**
 * A question with Cancel and OK, shown as a page over its screen. OK reports the type it was shown
 * with to the listener; Cancel reports cancelType unless that is -1.
 */
public class ConfirmDialog {
    private final PageView page;
    private final TextView message;
    private final DialogHost.DialogListener listener;
    private int type;
    private int cancelType = -1;

    public ConfirmDialog(BaseActivity host, DialogHost.DialogListener listener) {
        this.listener = listener;
        page = new PageView(host);
        View content = LayoutInflater.from(host).inflate(R.layout.confirm_page, page, true);
        message = content.findViewById(R.id.tv_confirm_message);
        content.findViewById(R.id.btn_confirm_ok).setOnClickListener(v -> answer(type));
        content.findViewById(R.id.btn_confirm_cancel).setOnClickListener(v -> answer(cancelType));
        page.setOnClickListener(v -> answer(cancelType));
    }

    public void show(String text, int type, int cancelType) {
        this.type = type;
        this.cancelType = cancelType;
        message.setText(text);
        page.show();
    }

    private void answer(int buttonType) {
        page.close();
        if (buttonType != -1) {
            listener.onButtonClick(buttonType);
        }
    }
}
