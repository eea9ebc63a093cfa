/*
 * Shows every ISO country as a single-column list and preselects the entry whose name matches the
 * "country" intent extra. Tapping a row sends that country name to the user-info API on an IO
 * thread and closes the screen. The reply arrives on the main thread. On success it updates the
 * cached country in LoginManager and posts a ModifyPersonInforMessage with code 3 on the event
 * bus.
 */
package com.zenrivio.anydroid.view.login;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.ModifyCountryAdapter;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.ModifyPersonInforMessage;
import com.zenrivio.anydroid.view.activity.BaseActivity;

import rx.ResultObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import welbezo.basicmodel.UserInfoData;

import api.UserInfoApi;

public class ModifyCountryActivity extends BaseActivity {
    private ImageView back;
    private RecyclerView countryList;
    private ModifyCountryAdapter adapter;
    private GridLayoutManager layoutManager;
    private int currentCountry = 0;
    private List<Locale> localeList;

    /**
     * Builds one Locale per ISO country code with an empty language, so getDisplayName yields just
     * the country name in the device's default language. The list keeps the order in which
     * getISOCountries returns the codes.
     */
    private static List<Locale> getAllLocale() {
        List<Locale> list = new ArrayList<>();
        String[] ios = Locale.getISOCountries();
        for (String country : ios) {
            Locale locale = new Locale("", country);
            list.add(locale);
        }
        return list;
    }

    /**
     * The cached country is set before the event is posted, so code that reads LoginManager after
     * the event sees the new value. The stored value is the localized display name, not the ISO
     * code.
     */
    private void handleModifyResult(boolean result, String country) {
        if (result) {
            Toast.makeText(this, R.string.user_infor_success, Toast.LENGTH_SHORT).show();
            ModifyPersonInforMessage m=new ModifyPersonInforMessage(3);
            LoginManager.getInstance().setCountry(country);
            EventBusSendMsg.post(m);
        } else {
            Toast.makeText(this, R.string.user_infor_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void initCountryList() {
        String currentCoun = getIntent().getStringExtra("country");
        countryList = findViewById(R.id.locale_list);
        localeList=new ArrayList<>();
        localeList.addAll(getAllLocale());
        // Matching is by localized display name, so the extra must be in the same language as the
        // device locale. With no match or a null extra, currentCountry stays 0 and the first
        // country is preselected.
        for (int i = 0; i < localeList.size(); i++) {
            if (localeList.get(i).getDisplayName().equals(currentCoun)) {
                currentCountry = i;
                break;
            }
        }
        adapter = new ModifyCountryAdapter(localeList, this, new ModifyCountryAdapter.CountrySelectListener() {
            @Override
            public void onCountrySelected(int index) {
                String country = localeList.get(index).getDisplayName();
                realModify(country);
                finish();
            }
        });
        layoutManager = new GridLayoutManager(this, 1);
        countryList.setLayoutManager(layoutManager);
        countryList.setAdapter(adapter);
        // Scrolling and marking the selection happen after the adapter and layout manager are
        // attached, so the preselected country is visible and highlighted when the screen opens.
        layoutManager.scrollToPosition(currentCountry);
        adapter.setSelectedPosition(currentCountry);
    }

    private void initView() {
        back = findViewById(R.id.back);
        initCountryList();
        setListener();
    }


    private void realModify(String country) {
        ResultObserver<Boolean> observer = new ResultObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                handleModifyResult(value,country);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ModifyCountryActivity.this, R.string.net_un_connect, Toast.LENGTH_SHORT).show();
            }
        };

        // Runs the blocking API call on Schedulers.io(). Any exception is rethrown wrapped, and
        // Observable.create routes it to onError, so a failed request shows the net_un_connect
        // toast on the main thread instead of crashing.
        Observable.create((ObservableEmitter<Boolean> emitter) -> {
            try {
                UserInfoData userData = new UserInfoData();
                userData.setCountry(country);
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

    private void setListener() {
        back.setOnClickListener((v) -> finish());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifycountry);
        initView();
    }
}
