/*
 * Shows a list of AppInfo entries as RecyclerView rows with each app's icon, label and activity
 * class name, and launches that activity when a row is tapped. onCreateViewHolder inflates
 * app_list_row into an AppViewHolder, and onBindViewHolder casts the holder back and fills it from
 * the entry at that position. Icons are looked up through the host activity's PackageManager,
 * which also starts the launch.
 */
package com.selvedex.cmdlauncher.cmdlauncher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class AppListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /**
     * Rows are indexed straight into this list by adapter position, so the row count always equals
     * its size.
     */
    private final ArrayList<AppInfo> apps;
    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static final class AppViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final ImageView iconView;
        private final TextView labelView;
        public final TextView getNameView() {
            return nameView;
        }
        public final ImageView getIconView() {
            return iconView;
        }
        public final TextView getLabelView() {
            return labelView;
        }

        public AppViewHolder(View itemView) {
           super(itemView);
           // Each lookup is guarded, so a null itemView leaves all three views null, and
           // bindAppRow then skips every null view.
           iconView = itemView !=null ? itemView.findViewById(R.id.icon):null;
            labelView = itemView !=null ? itemView.findViewById(R.id.txtlabel):null;
            nameView = itemView !=null ? itemView.findViewById(R.id.txtnama):null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }
    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent != null ? parent.getContext():null)
                .inflate(R.layout.app_list_row, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns AppViewHolder instances.
        bindAppRow((AppViewHolder) holder, position);
    }

    public void bindAppRow(AppViewHolder holder, int position) {
        Intent i = new Intent();
        // The row's component is built from the entry's package and activity name; resolveActivity
        // with flags 0 returns null when no such activity exists, and the row then has no icon.
        i.setComponent(new ComponentName(apps.get(position).getPackageName(),apps.get(position).getClassName()));
        ResolveInfo info = activity.getPackageManager().resolveActivity(i, 0);
        if (holder != null) {
            if (holder.getIconView() != null && info != null) {
                holder.getIconView().setImageDrawable(info.activityInfo.loadIcon(activity.getPackageManager()));
            }
        }
        if (holder != null) {
            if (holder.getLabelView() != null) {
                holder.getLabelView().setText(apps.get(position).getLabel());
            }
        }
        if (holder != null) {
            if (holder.getNameView() != null) {
                holder.getNameView().setText(apps.get(position).getClassName());
            }
        }
        if (holder != null) {
            if (holder.itemView != null) {
                // Each bind sets a new listener over the old one, and the listener uses the
                // position captured at bind time, reading the entry again when clicked.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                        // NEW_TASK lets the app start in its own task, and RESET_TASK_IF_NEEDED
                        // brings that task back to its root state if it is already running.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        launchIntent.setComponent(new ComponentName(getApps().get(position).getPackageName(), getApps().get(position).getClassName()));
                        getActivity().startActivity(launchIntent);
                    }
                });
            }
        }

    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so row 3 has ID 3 and the same app can get a different ID
        // if the list changes.
        return position;
    }

    public AppListAdapter2( Activity activity,  ArrayList<AppInfo> apps) {
        super();

        this.activity = activity;
       // The caller's list is kept as given, so later changes to it are what the rows read.
       this.apps = apps;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final ArrayList<AppInfo> getApps() {
        return this.apps;
    }
}
