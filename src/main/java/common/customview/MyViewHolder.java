/*
 * A RecyclerView holder that exposes a public, untyped vh field for any per-row object.
 */
package common.customview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyViewHolder extends RecyclerView.ViewHolder {
    public Object vh;

    public MyViewHolder(View v) {
        super(v);
    }
}
