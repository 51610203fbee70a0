/*
 * Dialog with a layout looked up by name, whose single exit button dismisses it.
 */
package com.pelrerix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.pelrerix.aps.R;

public class CustomAlertDialog extends Dialog {

    Button bt;
    public CustomAlertDialog(Context context){
        super(context);
        setContentView(context.getResources().getIdentifier("alert_layout","layout", context.getPackageName()));
        bt = findViewById(R.id.aldlg_exit);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_onClick(v);
            }
        });
    }

    /**
     * Public, so a subclass can override what the button does; by default it only dismisses.
     */
    public  void button_onClick(View v){
        this.dismiss();
    }
}
