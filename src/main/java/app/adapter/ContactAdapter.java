/*
 * Binds contact rows into an alphabetically grouped list: a section title shows where a row's
 * first-letter key differs from the previous row, and a divider shows where it matches the next
 * row. Click and long-click handlers are attached once per inflated row. Each row's tap targets
 * are re-tagged with the current position on every bind, so the handlers can tell the
 * ContactListener which row was touched. setSelectMode shows or hides the check boxes on all rows
 * and stops the long-click callback while select mode is on.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.base.ListDataAdapter;
import com.zenrivio.anydroid.bean.ContactViewBean;
import com.zenrivio.anydroid.bean.LableValues;
import com.zenrivio.anydroid.widget.CheckBox;

import java.util.List;

import app.util2.StringUtil;

public class ContactAdapter extends ListDataAdapter<ContactViewBean> {

    private ContactListener listener;

    private boolean selectMode;

    public ContactAdapter(Context context, List<ContactViewBean> datas, ContactListener listener) {
        super(context, datas);
        this.listener = listener;
    }

    /**
     * Returning false in select mode leaves the long click unconsumed, so the listener is only
     * asked outside select mode.
     */
    private boolean handleLongClick(View v) {
        if (this.selectMode) {
            return false;
        }
        return this.listener.onItemLongClick((Integer) v.getTag());
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            view.findViewById(R.id.selectLinear).setOnClickListener(this);
            view.findViewById(R.id.itemLinear).setOnClickListener(this);
            view.findViewById(R.id.itemLinear).setOnLongClickListener(this::handleLongClick);
        }

        String firstLetter = StringUtil.getFirstLetter(getItem(position).getDisplayname().getValue());
        String lastFirstLetter = StringUtil.getFirstLetter(getItem(position > 0 ? position - 1 : position).getDisplayname().getValue());
        // Position 0 is compared with itself, so it always shows its title; for keys A, A, B the
        // titles show on rows 0 and 2 only.
        view.findViewById(R.id.title).setVisibility(firstLetter.equals(lastFirstLetter) && position != 0 ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.title)).setText(firstLetter);

        // The last row is compared with itself, so its divider stays visible; with keys A, A, B
        // the dividers show on rows 0 and 2.
        String nextFirstLetter = StringUtil.getFirstLetter(getItem(position < data.size() - 1 ? position + 1 : position).getDisplayname().getValue());
        view.findViewById(R.id.line).setVisibility(firstLetter.equals(nextFirstLetter) ? View.VISIBLE : View.GONE);

        // 绑定数据
        view.findViewById(R.id.checkbox).setVisibility(selectMode ? View.VISIBLE : View.GONE);
        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(getItem(position).isSelect());
        ((TextView) view.findViewById(R.id.name)).setText(getItem(position).getDisplayname().getValue());
        // The second line shows the first phone value, else the first email value, else blank
        // text, so a recycled row never keeps the previous contact's text.
        if (getItem(position).getPhoneData() != null && getItem(position).getPhoneData().size() > 0) {
            ((TextView) view.findViewById(R.id.count)).setText(getItem(position).getPhoneData().get(0).getValue());
        } else if (getItem(position).getEmailData() != null && getItem(position).getEmailData().size() > 0) {
            ((TextView) view.findViewById(R.id.count)).setText(getItem(position).getEmailData().get(0).getValue());
        } else {
            ((TextView) view.findViewById(R.id.count)).setText("");
        }

        // Tags are rewritten on each bind because a recycled view still carries the position of
        // the row it showed before.
        view.findViewById(R.id.itemLinear).setTag(position);
        view.findViewById(R.id.selectLinear).setTag(position);

        return view;
    }

    public void setSelectMode(boolean enable) {
        this.selectMode = enable;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemLinear:
                this.listener.onItemClick((Integer) v.getTag());
                break;
            case R.id.selectLinear:
                // The check box area toggles the row like a tap on the row itself.
                this.listener.onItemClick((Integer) v.getTag());
                break;
        }
    }

    public interface ContactListener {
        boolean onItemLongClick(int position);
        void onItemClick(int position);
    }
}
