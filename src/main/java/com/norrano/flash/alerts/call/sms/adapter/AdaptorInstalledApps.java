/*
 * Backs a list of installed apps where each row shows the app's icon and name and a switch set
 * from a boolean preference stored under that app's package name. Rows are recycled through a
 * ViewHolder kept in the row's tag. Every switch shares the one click listener passed in and
 * carries its row position as its tag. update swaps in a new list and redraws.
 */
package com.norrano.flash.alerts.call.sms.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrano.flash.alerts.call.sms.Model.InstalledAppsData;
import com.norrano.flash.alerts.call.sms.R;
import com.norrano.flash.alerts.call.sms.Utils.Shared;

import java.util.ArrayList;

public class AdaptorInstalledApps extends BaseAdapter {

    Context context;
    /**
     * Held by reference; getCount and getView index straight into it, so it must not be null.
     */
    ArrayList<InstalledAppsData> installedAppsList;
    View.OnClickListener onClickListener;

    public AdaptorInstalledApps(Context context, ArrayList<InstalledAppsData> installedAppsList, View.OnClickListener onClickListener) {
        this.context = context;
        this.installedAppsList = installedAppsList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return installedAppsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise its saved holder
        // supplies the child views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_installed_apps, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.appIcon.setImageDrawable(installedAppsList.get(position).getAppIcon());
        holder.appName.setText(installedAppsList.get(position).getAppName());

        // Read fresh on every bind; false when nothing was saved for that package.
        holder.switchFlashEnable.setChecked(
                Shared.getInstance().getBooleanValueFromPreference(
                        installedAppsList.get(position).getPackageName(), false, context));

        // Set on every bind because a recycled row still carries the position of the entry it
        // showed before.
        holder.switchFlashEnable.setOnClickListener(onClickListener);
        holder.switchFlashEnable.setTag(position);
        return convertView;
    }

    public void update(ArrayList<InstalledAppsData> newInstalledAppsList) {

        installedAppsList = newInstalledAppsList;

        notifyDataSetChanged();
    }

    class ViewHolder {

        private SwitchCompat switchFlashEnable;
        private ImageView appIcon;
        private TextView appName;
        ViewHolder(View convertView) {

            switchFlashEnable = convertView.findViewById(R.id.switchFlashEnable);
            appIcon = convertView.findViewById(R.id.appIcon);
            appName = convertView.findViewById(R.id.appName);
        }
    }
}
