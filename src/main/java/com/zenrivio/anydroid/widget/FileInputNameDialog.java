/*
 * Shows a full-screen rename dialog with one text field, prefilled with a file name, and hands the
 * entered text to a caller-supplied check. start builds and shows the dialog in one call.
 * Listeners on the field swap its background and the clear icon as the text changes, the clear
 * icon keeps the file extension, and the sure button dismisses only when the callback returns
 * true.
 */
package com.zenrivio.anydroid.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.lambdainterfacelib.IFunction;

import log.Logger;

public class FileInputNameDialog {

    /**
     * Gives the field focus so that the selection set right after applies to an editable, focused
     * field.
     */
    private static void setEditFocus(EditText edt){
        edt.setFocusable(true);
        edt.setFocusableInTouchMode(true);
        edt.requestFocus();
    }

    /**
     * fileNameWithExt must not be null, since contains is called on it; the inputFilters array is
     * passed straight to setFilters.
     */
    public static void start(Context context, InputFilter[] inputFilters, int titleRes, String fileNameWithExt, int hintRes, IFunction<String, Boolean> onSureClick){
        Dialog dialog = new Dialog(context, R.style.dialog_fullscreen);
        dialog.setContentView(R.layout.layout_rename_dialog);
        dialog.getWindow().setWindowAnimations(R.style.dialog_enter_anim);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(titleRes);

        EditText edit = dialog.findViewById(R.id.dir_name_edit);
        edit.setFilters(inputFilters);
        edit.setHint(hintRes);
        edit.setText(fileNameWithExt);
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.debug(getClass(),"onTextChanged");
                // Empty text hides the clear icon and shows the error background; any text shows
                // the icon and restores the active background.
                dialog.findViewById(R.id.iv_del).setVisibility(edit.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                edit.setBackgroundResource(edit.getText().length() > 0 ? R.drawable.edittext_active_bg : R.drawable.edittext_error_bg);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.debug(getClass(),"beforeTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.debug(getClass(),"afterTextChanged");
            }
        });

        // Gaining focus hides the clear icon and clears the hint until the text changes again.
        edit.setOnFocusChangeListener((view,hasFocus)->{
            if (hasFocus) {
                dialog.findViewById(R.id.iv_del).setVisibility(View.GONE);
                edit.setHint("");
            }
        });

        edit.setSelectAllOnFocus(true);
        // Example: "report.pdf" gives lastIndexOf 6, so characters 0 to 6 are selected; typing
        // replaces "report" and keeps ".pdf". A name without a dot gets no explicit selection
        // here.
        if(fileNameWithExt.contains(".")) {
            setEditFocus(edit);
            Selection.setSelection(edit.getText(), 0, fileNameWithExt.lastIndexOf("."));
        }

        dialog.findViewById(R.id.iv_del).setOnClickListener(v->{
            // Clearing keeps the extension: "a.b.txt" has its last dot at 3, so the field becomes
            // ".txt" with the cursor at 0.
            if (edit.getText().toString().contains(".")) {
                edit.setText(edit.getText().toString().substring(edit.getText().toString().lastIndexOf(".")));
                edit.setSelection(0);
            }else {
                edit.setText("");
                edit.setHint("");
            }
        });

        dialog.findViewById(R.id.close).setOnClickListener(v->{
            dialog.dismiss();
        });

        dialog.findViewById(R.id.sure).setOnClickListener(v->{
            // Blank or whitespace-only input is emptied and marked as an error without calling the
            // callback.
            if(edit.getText().toString().trim().length() <= 0){
                edit.setText("");
                edit.setBackgroundResource(R.drawable.edittext_error_bg);
            }else{
                // With a null callback, non-blank input does nothing and the dialog stays open.
                if(onSureClick != null){
                    boolean rtn = onSureClick.apply(edit.getText().toString());
                    if(rtn){
                        dialog.dismiss();
                    }else{
                        edit.setBackgroundResource(R.drawable.edittext_error_bg);
                    }
                }
            }
        });
        dialog.show();
    }
}
