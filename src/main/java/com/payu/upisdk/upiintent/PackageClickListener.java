package com.payu.upisdk.upiintent;

import android.view.View;

/**
 * OnClickListener for individual UPI package items in the RecyclerView.
 * Dismisses the app chooser dialog and notifies the UpiAppCallback listener.
 */
public final class PackageClickListener implements View.OnClickListener {
  public final AppInfo item;
  public final PackageListAdapter adapter;

  public PackageClickListener(PackageListAdapter adapter, AppInfo item) {
    this.adapter = adapter;
    this.item = item;
  }

  /**
   * The picker's dismiss() is requested before the listener hears of the selection.
   */
  @Override public void onClick(View view) {
    adapter.dialog.dismiss();
    adapter.listener.onAppSelected(item.packageName, item.activityName);
  }
}
