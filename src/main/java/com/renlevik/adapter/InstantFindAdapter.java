/*
 * Shows the static find-more list of Buddy objects held by FindMoreTimeInstantReq, followed by one
 * extra button row after refresh(true). View type 0 is a buddy row that opens that user's profile
 * when clicked. Type 1 is the trailing button, which either prompts to install the full app or
 * calls applyTheme on the host activity. Item count, ids and binding all read that shared list
 * directly, so changes to it need to be followed by refresh.
 */
package com.renlevik.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.easyroid.theme.base.R;
import com.melrabex.chatroulette.interfaces.ViewHolder;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.structs.Buddy;
import com.google.android.instantapps.InstantApps;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.profile.ProfileOthersInstantActivity;
import com.velbetro.sayhi.viewhelper.ViewHelperInstant;

import common.customview.MyViewHolder;
import common.utils.Log;
import common.utils.UtilInstant;

public class InstantFindAdapter extends RecyclerView.Adapter<MyViewHolder> {
	private static final String TAG = "FindApt";
	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * When true, one button row follows the last buddy; getItemCount, getItemId and
	 * getItemViewType all read it.
	 */
	private boolean DATA_FULL = false;

	private long mCurrentTS;
	public InstantFindAdapter(final Activity c) {

		mContext = c;
		mInflater = c.getLayoutInflater();
		setHasStableIds(true);
		// Captured once and passed to every bind, so all rows use the same timestamp rather than
		// the current time.
		mCurrentTS = System.currentTimeMillis();
	}

	
	public void refresh(boolean isFull) {
		DATA_FULL = isFull;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getItemCount() {
		// With 5 buddies and DATA_FULL true this is 6, with the button at position 5.
		return FindMoreTimeInstantReq.getFindMoreList().size() + (DATA_FULL ? 1 : 0);
	}

	public Object getItem(int position) {
		// -1 is what getAdapterPosition returns for a holder without a position, and the click
		// handler checks for the null returned here.
		if (position == -1) {
			return null;
		}
		
		return FindMoreTimeInstantReq.getFindMoreList().get(position);
	}
	
	@Override
	public long getItemId(int position) {
		if (position == -1) {
			return 0;
		}
		
		// The button row has no buddy, so its position serves as its id.
		if (DATA_FULL && position == getItemCount() - 1) {
			return  position;
		}
		return ((Buddy) getItem(position)).getAddress().hashCode();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		if (getItemViewType(position) == 0) {
			
			Buddy buddy = FindMoreTimeInstantReq.getFindMoreList().get(position);
			
			// bind ItemData into ItemViewHolder
			ViewHelperInstant.bindItemInstant(mContext, buddy, (ViewHolder) holder.vh, mCurrentTS);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		if (viewType == 0) {
			
			// ItemViewHolder create with ItemView
			View layout = mInflater.inflate(R.layout.sub_select_child_new, parent, false);
			ViewHolder vh = ViewHelperInstant.initItem(mContext, (ViewGroup) layout, false);
			final MyViewHolder holder = new MyViewHolder(layout);
			holder.vh = vh;
			layout.setBackgroundResource(R.drawable.bkg_lv_selected);
			ThemeInfoInstant.bindSelection(layout);
			// Looks up the buddy at click time from the holder's current position, because holders
			// are reused for other rows; exceptions are logged rather than thrown.
			layout.setOnClickListener((v) -> {
				try {
					final Buddy buddy  = (Buddy) getItem(holder.getAdapterPosition());
					if (buddy != null) {
						
						Intent intent = new Intent(mContext,ProfileOthersInstantActivity.class);
						intent.putExtra("chrl.dt", (Parcelable) buddy);
						// The profile screen's result comes back to this activity under request
						// code 155.
						mContext.startActivityForResult(intent,155);
						UtilInstant._bindEnterAnimation(mContext);
					}

				}catch (Exception e) {
					Log.e(TAG, e);
				}

			});
			return holder;
		}else {
			View layout = mInflater.inflate(R.layout.prompt_install_button, parent, false);
			Button button = (Button) layout;
			ThemeInfoInstant.bindAlertDialogActionButton(button);
			// Decided once when the holder is created: show the install prompt in an instant app
			// or when the full app is missing; otherwise change the text, and a click casts the
			// context to MainActivityInstant.
			boolean installFullSayHi = InstantApps.isInstantApp(mContext) || !Instant.isSayHiInstalled(mContext);
			if (!installFullSayHi) {
				button.setText(R.string.profile_blank_field_hint);
			}
			
			layout.setOnClickListener((v)->{
				if (installFullSayHi) {
					Instant.promptInstallSayHi(mContext);
				}else {
					((MainActivityInstant)mContext).applyTheme();
				}
			});
			return new MyViewHolder(layout);
		}
		
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last position is type 1, and only while DATA_FULL is true.
		return (DATA_FULL && position == getItemCount() -1) ? 1 : 0;
	}

}
