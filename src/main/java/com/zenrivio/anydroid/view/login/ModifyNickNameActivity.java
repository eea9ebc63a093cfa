/*
 * Edits the nickname passed in the intent and saves it through the user-info API with the login
 * token. Two flags track state: modified turns true on any edit, and savaModified is true only
 * after done was tapped with text differing from the starting name, turning false again on the
 * next edit. The back button uses both flags to offer a save dialog for unsaved edits. A
 * successful save updates the cached nickname in LoginManager, posts ModifyPersonInforMessage(1)
 * on the event bus, and closes the screen.
 */
package com.zenrivio.anydroid.view.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.ModifyPersonInforMessage;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.widget.SetDialogView;

import rx.ResultObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.util2.InputUtils;
import app.util2.LoadingHelper;

import welbezo.basicmodel.UserInfoData;

import api.UserInfoApi;

public class ModifyNickNameActivity extends BaseActivity {
    private ImageView back;
    private TextView done;
    private EditText nickName;
    private String initialNickName;
    private String newNickName;
    /**
     * Set by savaModify and cleared by every text change; together with modified it decides
     * whether back shows the save dialog.
     */
    private boolean savaModified;
    private boolean modified;

    private void handleModifyResult(boolean result) {
        LoadingHelper.dismissLoading();
        if (result) {
            Toast.makeText(this, R.string.user_infor_success, Toast.LENGTH_SHORT).show();
            ModifyPersonInforMessage m=new ModifyPersonInforMessage(1);
            // newNickName holds the text captured by savaModify or by the last text change, which
            // is the value that was sent.
            LoginManager.getInstance().setNickname(newNickName);
            EventBusSendMsg.post(m);
            finish();
        } else {
            Toast.makeText(this, R.string.user_infor_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        nickName = findViewById(R.id.input_nickname);
        initialNickName = getIntent().getStringExtra("nickname");
        // The text watcher is only added later in setListenner, so filling in the starting name
        // here does not set modified.
        nickName.setText(initialNickName);
        setListenner();
    }

    private void realModify() {
        LoadingHelper.showLoading(this);
        ResultObserver<Boolean> observer = new ResultObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                handleModifyResult(value);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ModifyNickNameActivity.this, R.string.net_un_connect, Toast.LENGTH_SHORT).show();
                LoadingHelper.dismissLoading();
            }
        };

        // The API call runs on Schedulers.io(), and the result, or the rethrown exception, reaches
        // the observer on the main thread.
        Observable.create((ObservableEmitter<Boolean> emitter) -> {
            try {
                UserInfoData userData = new UserInfoData();
                userData.setNickname(nickName.getText().toString());
                UserInfoApi api = new UserInfoApi();
                Boolean result = api.updateUserInfo(LoginManager.getInstance().getToken(), userData);
                emitter.onNext(result);
            } catch (Exception e) {
                System.out.printf("ex:" + e.getMessage());
                throw new Exception("register user info ex:" + e.getMessage());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Compares the field against the starting name. For example, starting with "Ann" and typing
     * "Anna" returns true and done sends the request; typing back to "Ann" returns false and done
     * sends nothing.
     */
    private boolean savaModify() {
        newNickName = nickName.getText().toString();
        if (initialNickName.equals(newNickName)) {
            savaModified = false;
        } else {
            savaModified = true;
        }

        return savaModified;
    }

    private void setListenner() {
        back.setOnClickListener((v) -> {
            // Only an edited but unsaved name opens the dialog. Cancel discards the edit and
            // closes the screen; confirm starts the save and closes the screen.
            if (savaModified == false && modified == true) {
                SetDialogView setDialogView = new SetDialogView(this);
                setDialogView.setCancelable(true);
                setDialogView.setDialog(this, new SetDialogView.CallBack() {
                    @Override
                    public void cancel(View view) {
                        finish();
                    }

                    @Override
                    public void confirm(View view) {
                        realModify();
                        finish();
                    }
                }, R.string.modify_save_tile, R.string.modify_save_info, ModifyNickNameActivity.this.getString(R.string.modify_cancel), getString(R.string.modify_save));

            } else {
                finish();
            }
        });

        done.setOnClickListener((v) -> {
            if (savaModify()) {
                realModify();
            }
        });

        nickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, even one that restores the original text, marks the screen as modified
                // and unsaved.
                newNickName = nickName.getText().toString();
                savaModified = false;
                modified = true;
            }
        });
        nickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nickName.clearFocus();
                    InputUtils.hideKeyboard(ModifyNickNameActivity.this);
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifynickname);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoadingHelper.dismissLoading();
    }
}
