package com.zenrivio.anydroid.view.dialog;

import android.content.Context;
import android.view.View;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.version.NewVersionModel;
import com.zenrivio.anydroid.widget.SetDialogView;

import app.util2.StringUtil;

import web.WebOpener;

/**
 * Tells the user that a newer version exists; "Update" opens its download page.
 */
public class NewVersionDialog extends SetDialogView {
    private final Context context;
    private final NewVersionModel model;

    public NewVersionDialog(Context context, NewVersionModel model) {
        super(context);
        this.context = context;
        this.model = model;
    }

    public void showDialog() {
        String content = StringUtil.format(context.getString(R.string.new_version_content), model.getVersion());
        if (model.getDescription() != null) {
            content = content + "\n" + model.getDescription();
        }
        setDialog(context, new CallBack() {
            @Override
            public void cancel(View view) {
            }

            @Override
            public void confirm(View view) {
                if (model.getUrl() != null) {
                    WebOpener.open(context, model.getUrl());
                }
            }
        }, context.getString(R.string.new_version_title), content,
                context.getString(R.string.new_version_later), context.getString(R.string.new_version_update));
    }
}
