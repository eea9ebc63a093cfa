/*
 * Maps menu item ids to actions. handle covers the connect button, and handleNewDraw covers the
 * drawer items: login or profile, sharing, about, mail, website, settings and the same connect
 * toggle. The toggle scans a QR code through WifiConnectVM when not connected. When connected it
 * asks for confirmation, disconnects through RemoteConnector, and starts a new scan once the
 * disconnect succeeds. Both handlers return true for every id, and most branches log exceptions
 * instead of throwing them.
 */
package com.zenrivio.anydroid.viewmodel.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.connect2.RemoteConnector;
import log.Logger;
import app.session.ConnectionState;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.about.AboutActivity;
import com.zenrivio.anydroid.view.login.LoginManager;
import com.zenrivio.anydroid.view.login.LoginRegisterActivity;
import com.zenrivio.anydroid.view.login.PersonalInforActivity;
import com.zenrivio.anydroid.view.settings.SettingsActivity;
import com.zenrivio.anydroid.widget.SetDialogView;

public class MainMenuVM {
    private static final String TAG = MainMenuVM.class.getName();
    /**
     * Built in the constructor from the same activity and context, and used by both connect
     * toggles and by the disconnect callback.
     */
    private WifiConnectVM wifiConnectVM;
    private Context context;

    /**
     * The context is used for dialogs, string lookups and startActivity; the activity is passed
     * only to WifiConnectVM.
     */
    public MainMenuVM(Activity activity, Context context) {
        wifiConnectVM = new WifiConnectVM(activity, context);
        this.context = context;
    }


    /**
     * Each call makes a new RemoteConnector. Only a successful disconnect starts a new scan; a
     * failed one does nothing further.
     */
    private void disConnect() {
        RemoteConnector remoteConnector = new RemoteConnector();
        remoteConnector.disconnectWithCallback(success->{
            if(success){
                if(wifiConnectVM != null){
                    wifiConnectVM.scanConnecte();
                }
            }
        });
    }

    /**
     * Confirm runs disConnect and cancel does nothing, so the connection stays as it is until the
     * user confirms.
     */
    private void showDisConnect() {
        SetDialogView view = new SetDialogView(context);
        view.setDialog(context, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                disConnect();
            }

            @Override
            public void cancel(View v) {

            }
        }, context.getString(R.string.disconnect), context.getString(R.string.disconnect_content), context.getString(R.string.no), context.getString(R.string.yes));

    }


    /**
     * Only computerBtn acts here; any other id does nothing and still returns true.
     */
    public boolean handle(int itemId) {

        switch (itemId) {
            case R.id.computerBtn:
                // Any exception from the state check, the scan or the dialog is logged, and handle
                // still returns true.
                try {
                    if (!ConnectionState.getInstance().isConnected()) {
                        wifiConnectVM.scanConnecte();
                    } else {
                        showDisConnect();
                    }

                } catch (Exception e) {
                    Logger.e(TAG, "handle main menu ex:" + e.getMessage());
                }
                break;
        }


        return true;
    }

    /**
     * Ids not listed here do nothing and still return true.
     */
    public boolean handleNewDraw(int itemId) {
        switch (itemId) {
            case R.id.menu_login: {//登录
                try {
                    Intent intent = null;
                    // The login state decides the target: a logged-in user opens the personal info
                    // screen, and anyone else opens login and registration.
                    if (LoginManager.getInstance().isLoginState()) {

                        intent = new Intent();
                        intent.setClass(context, PersonalInforActivity.class);
                        context.startActivity(intent);

                    } else {

                        intent = new Intent();
                        intent.setClass(context, LoginRegisterActivity.class);
                        context.startActivity(intent);

                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "handle main menu ex:" + ex.getMessage());
                }
                break;
            }

            case R.id.menu_share: {//分享
                try {

                    Intent intent = new Intent();
                    // Shares the share_content string as plain text through a system chooser with
                    // no title.
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_content));
                    context.startActivity(Intent.createChooser(intent, null));

                } catch (Exception ex) {
                    Logger.e(TAG, "handle main menu ex:" + ex.getMessage());
                }
            }
            break;
            case R.id.menu_version: {
                try {
                    Intent intent = new Intent(context, AboutActivity.class);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    Logger.e(TAG, "handle main menu ex:" + ex.getMessage());
                }
            }
            break;
            case R.id.dev_email: {
                try {
                    // The mailto address comes from the dev_email_title string, with an empty
                    // subject and body. If no app handles it, startActivity throws, and the catch
                    // only logs a debug message.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + context.getString(R.string.dev_email_title)));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    context.startActivity(emailIntent);
                } catch (Exception ex) {
                    try {
                        ex.printStackTrace();
                        Logger.debug(getClass(), "没有安装邮件应用");
                    } catch (Exception e) {
                        Logger.e(TAG, "handle main menu ex:" + e.getMessage());
                    }
                }
            }
            break;
            case R.id.dev_website: {
                try {
                    Uri uri = Uri.parse("http://" + context.getString(R.string.website));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        Logger.debug(getClass(), "没有可以打开这个链接的APP");
                    } catch (Exception ex) {
                        Logger.e(TAG, "handle main menu ex:" + ex.getMessage());
                    }
                }
            }
            break;

            case R.id.more: {
                // Unlike the other branches, this one has no try/catch, so a failure to start
                // SettingsActivity reaches the caller.
                context.startActivity(new Intent(context, SettingsActivity.class));
            }
            break;

            // Same connect/disconnect toggle as computerBtn in handle.
            case R.id.scan: {//连接


                try {
                    if (!ConnectionState.getInstance().isConnected()) {
                        wifiConnectVM.scanConnecte();
                    } else {
                        showDisConnect();
                    }

                } catch (Exception e) {
                    Logger.e(TAG, "handle main menu ex:" + e.getMessage());
                }

            }
            break;

        }
        return true;

    }
}
