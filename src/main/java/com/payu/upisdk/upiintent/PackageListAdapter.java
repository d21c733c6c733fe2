/*
 * Fills the UPI app chooser list: each row shows an AppInfo label and an icon looked up through
 * PackageManager. A tap goes through PackageClickListener, which dismisses the chooser dialog and
 * passes the app's package and activity name to the UpiAppCallback. The untyped items list must
 * hold AppInfo elements, because onBindViewHolder casts each one.
 */
package com.payu.upisdk.upiintent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.upisdk.PackageListDialogFragment;
import com.payu.upisdk.R;
import com.payu.upisdk.upiinterface.UpiAppCallback;
import com.payu.upisdk.util.PayULogger;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that renders UPI package items (app icon + label) and
 * delegates selection to a {@link UpiAppCallback}.
 */
public final class PackageListAdapter extends RecyclerView.Adapter {
  public final List items;
  public final Context context;
  public final UpiAppCallback listener;
  public final PackageListDialogFragment dialog;

  public PackageListAdapter(ArrayList packages, Activity context, PackageListDialogFragment packageListDialogFragment, UpiAppCallback upiAppCallback) {
    this.items = packages;
    this.context = context;
    this.listener = upiAppCallback;
    this.dialog = packageListDialogFragment;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rowItem, int position) {
    PackageViewHolder myViewHolder = (PackageViewHolder) rowItem;
    AppInfo item = (AppInfo) items.get(myViewHolder.getAdapterPosition());

    myViewHolder.label.setText(item.label);
    Drawable applicationIcon;
    // An uninstalled package or any runtime failure during the lookup leaves the icon null instead
    // of failing the whole bind.
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(item.packageName, 0);
      applicationIcon = context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
    } catch (PackageManager.NameNotFoundException e) {
      PayULogger.log("UpiUtil: getAppIcon: NameNotFoundException: " + e.getMessage());
      applicationIcon = null;
    } catch (RuntimeException e) {
      String message = "UpiUtil- RuntimeException " + e.getMessage();
      synchronized (PayULogger.class) {
        if (Log.isLoggable("PAYU", Log.DEBUG)) {
          Log.d("PAYU", message);
        }
        applicationIcon = null;
      }
    }
    // A null drawable clears the image, so a recycled row never keeps the previous app's icon.
    myViewHolder.icon.setImageDrawable(applicationIcon);
    // The listener is replaced on every bind, so a recycled row always reports the item it
    // currently shows.
    myViewHolder.container.setOnClickListener(new PackageClickListener(this, item));
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Inflating with attachToRoot false lets the RecyclerView attach the row itself. The layout's
    // root must be a LinearLayout for PackageViewHolder's cast.
    View view = LayoutInflater.from(context).inflate(R.layout.cb_layout_package_list, parent, false);
    return new PackageViewHolder(view);
  }
}
