/*
 * Lets the user type a host address and a port in two text fields built in code and placed side by
 * side, and reads them back as a trimmed string and a range-checked int.
 */
package com.gm.grasp.selfshop.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/** An IP address and a port side by side. */
public class IpInputView extends LinearLayout {
    private final EditText etIp;
    private final EditText etPort;

    public IpInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        etIp = new EditText(context);
        etIp.setHint("192.168.1.100");
        etIp.setInputType(InputType.TYPE_CLASS_TEXT);
        etPort = new EditText(context);
        etPort.setHint("9100");
        etPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Zero width with weights 3 and 1 splits the row, so the address field gets three quarters
        // of the width and the port field one quarter.
        addView(etIp, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        addView(etPort, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public String getIp() {
        return etIp.getText().toString().trim();
    }

    public void setIp(String ip) {
        etIp.setText(ip);
    }

    /** -1 when empty or not a port number */
    public int getPort() {
        try {
            int port = Integer.parseInt(etPort.getText().toString().trim());
            // Spaces around the number are trimmed before parsing, and 0 through 65535 pass, so "
            // 9100 " gives 9100 while 70000 or -5 gives -1.
            return port >= 0 && port <= 65535 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setPort(int port) {
        etPort.setText(String.valueOf(port));
    }
}
