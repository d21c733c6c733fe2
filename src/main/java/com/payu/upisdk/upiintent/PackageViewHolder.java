package com.payu.upisdk.upiintent;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.payu.upisdk.R;

/**
 * ViewHolder for individual UPI package items in the RecyclerView.
 * Displays the app icon (ImageView) and label (TextView).
 */
public final class PackageViewHolder extends RecyclerView.ViewHolder {
  public final ImageView icon;
  public final TextView label;
  public final LinearLayout container;

  public PackageViewHolder(View itemView) {
    super(itemView);
    // The item layout's root must be a LinearLayout or this cast throws. The image and text ids
    // must exist in it, or findViewById returns null.
    container = (LinearLayout) itemView;
    icon = itemView.findViewById(R.id.image);
    label = itemView.findViewById(R.id.text);
  }
}
