/*
 * Shows the current user's stored messages from MessageDao and lets them be read, multi-selected
 * and deleted. mFaceIndex switches between two modes. In browse mode (0), tapping a row marks it
 * read and shows its content in a dialog. Selection mode (1) is entered by a long press and shows
 * the select-all toggle and the delete bar. One click listener serves the back arrow, the toggle,
 * the delete text and views inside adapter rows, telling them apart by view id and by an
 * ActivityMessageAdapter.Holder tag. When the list is or becomes empty, a dialog reports zero
 * messages, and onDestroy records whether any unread message remains.
 */
package com.qualaNo.wine.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Text;
import com.qualaNo.wine.adapter.ActivityMessageAdapter;
import com.qualaNo.wine.bean.Message;
import com.qualaNo.wine.dao.MessageDao;
import com.qualaNo.wine.util.Constants;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity {
	private ImageView left_button;
	private TextView right_text;
	/**
	 * 0 is browse mode and 1 is selection mode; while it is 1, the back arrow returns to browse
	 * mode instead of closing the screen.
	 */
	private int mFaceIndex = 0;
	private ArrayList<Message> mData;
	private ListView mListView;
	private ActivityMessageAdapter mAdapter;
	private TextView mTvDelete;
	private LinearLayout mBottomMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		initView();
		
	}

	private void initView() {
		left_button = (ImageView) findViewById(R.id.left_button);
		right_text = (TextView) findViewById(R.id.right_text);
		left_button.setClickable(true);
		right_text.setClickable(true);
		
		left_button.setOnClickListener(mOnClick);
		right_text.setOnClickListener(mOnClick);
		mBottomMenu = (LinearLayout) findViewById(R.id.mBottomMenu);
		mTvDelete = (TextView) findViewById(R.id.mTvDelete);
		mTvDelete.setOnClickListener(mOnClick);
		
		// initListView must run first, because onFaceOne reads mData and mAdapter.
		initListView();
		onFaceOne();
		
		// Shows the zero-messages dialog at once if the user has no stored messages.
		onPromptDialog();
	}
	
	private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Stays true only when every message is checked, which switches the toggle to its
			// unselect-all text.
			Boolean is_select = true;
			if (id == R.id.left_button) {
				if (mFaceIndex == 0) {
					MessageActivity.this.finish();
				} else {
					onFaceOne();
				}
			} else if (id == R.id.right_text) {
				onSelectFunc();
			} else if (id == R.id.mTvDelete) {
				onDeleteMsg();
			} else {
				// Any other id comes from an adapter row; the Holder tag gives the position whose
				// check is flipped.
				ActivityMessageAdapter.Holder holder = (ActivityMessageAdapter.Holder) v.getTag();
				
				if (holder != null) {
					int position = holder.position;
					Boolean select = !mData.get(position).getCheck();
					mData.get(position).setCheck(select);
				}
				
				// Counts the checked rows; for example, 2 of 3 checked gives is_select false and
				// select_num 2, so delete stays active while the toggle reads select-all.
				int select_num = 0;
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).getCheck()) {
						select_num++;
					}
				}
				if (select_num != mData.size()) {
					is_select = false;
				}
				onSetViewStatus(is_select, select_num);
				if (mAdapter != null) {
					mAdapter.notifyDataSetInvalidated();
					// Keeps the list positioned at the toggled row after the rows are redrawn.
					mListView.setSelection(holder.position);
				}
			}
		}
		
	};
	
	/**
	 * Leaves selection mode: it clears every check, hides the toggle and delete bar, and tells the
	 * adapter to hide its selection view.
	 */
	private void onFaceOne() {
		mFaceIndex = 0;
		onSetViewStatus(false, 0);
		for (int i = 0; i < mData.size(); i++) {
			mData.get(i).setCheck(false);
		}
		
		right_text.setVisibility(View.GONE);
		mBottomMenu.setVisibility(View.GONE);
		mAdapter.onSetShow(false);
	}

	/**
	 * With only one message, the long-pressed row is the whole list, so the toggle starts as
	 * unselect-all; delete is shown active because one row is now checked.
	 */
	private void onFaceTwo(int position) {
		mFaceIndex = 1;
		if (mData.size() == 1) {
			right_text.setText(R.string.msg_UnSelectAll);
		} else {
			right_text.setText(R.string.msg_selectAll);
		}

		right_text.setVisibility(View.VISIBLE);
		mBottomMenu.setVisibility(View.VISIBLE);
		mData.get(position).setCheck(true);
		mTvDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_delete_selector, 0, 0, 0);
		mTvDelete.setTextColor(getResources().getColor(R.color.font_lightblue));
		mAdapter.onSetShow(true);
	}

	private void initListView() {
		mData = MessageDao.getInstance().findByHuman(Constants.mUserId);
		mListView = (ListView) findViewById(R.id.mListView);
		mAdapter = new ActivityMessageAdapter(this, mData, false);
		mAdapter.mOnClick = mOnClick;
		mListView.setAdapter(mAdapter);

		// 长按消息
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				onFaceTwo(position);
				// The long press is consumed, so the release does not also tap the row.
				return true;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the message read both in storage and in memory, so the check in onDestroy
				// sees status "1" for it.
				MessageDao.getInstance().modifyMessageStatus(
						mData.get(position).getId());
				mData.get(position).setStatus("1");
				mAdapter.notifyDataSetInvalidated();
				
				String content = mData.get(position).getContent();
				DialogCallBack callback = new DialogCallBack();
				// The callback is empty, so the dialog only displays the content with a single
				// confirm button.
				MyDialog_Text dialog = new MyDialog_Text(MessageActivity.this,
						content, "确定", null, callback);
				dialog.show();
			}

		});
	}

	private void onSelectFunc() {
		Boolean is_select = false;
		// Selects everything only when the toggle currently shows "全选"; any other text clears
		// every check.
		if (right_text.getText().equals("全选")) {
			is_select = true;
		}
		
		for (int i = 0; i < mData.size(); i++) {
			mData.get(i).setCheck(is_select);
		}
		
		// Passing 0 leaves delete active after select-all, because select is true, but greys it
		// out after unselect-all.
		onSetViewStatus(is_select, 0);
		mAdapter.notifyDataSetInvalidated();
		
	}

	/**
	 * A true select means all rows are checked; otherwise delete looks active only when select_num
	 * is above 0.
	 */
	private void onSetViewStatus(Boolean select, int select_num) {
		if (select) {
			right_text.setText(R.string.msg_UnSelectAll);
			mTvDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_delete_selector, 0, 0, 0);
			mTvDelete.setTextColor(getResources().getColor(R.color.font_lightblue));
		} else {
			right_text.setText(R.string.msg_selectAll);
			if (select_num > 0) {
				mTvDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_delete_selector, 0, 0, 0);
				mTvDelete.setTextColor(getResources().getColor(R.color.font_lightblue));
			} else {
				mTvDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_delete0, 0, 0, 0);
				mTvDelete.setTextColor(0xff575757);
			}
		}
	}

	private void onDeleteMsg() {
		int count = 0;
		// Walks backwards, so removing index i does not shift the indexes still to be visited;
		// each removed message is also deleted by id from storage.
		for (int i = mData.size() - 1; i >= 0; i--) {
			if (mData.get(i).getCheck()) {
				MessageDao.getInstance().deleteById(mData.get(i).getId());
				mData.remove(i);
				count++;
			}
		}
		// Nothing was checked, so the toast asks the user to select messages first.
		if (count == 0) {
			Toast.makeText(this, "请选中将要删除的信息！", Toast.LENGTH_SHORT).show();
		} else {
			mAdapter.notifyDataSetInvalidated();
			onSetViewStatus(false, 0);
			// Returns to browse mode and shows the zero dialog only if the last message was just
			// deleted.
			onPromptDialog();
		}
	}

	private void onPromptDialog() {
		if (mData.size() <= 0) {
			onFaceOne();
			// 提示框--------------------------------------------------------------------
			String content = "信息中心当前有 <font color=#ff3d27>0</font> 条信息";
			DialogCallBack callback = new DialogCallBack();
			MyDialog_Text dialog = new MyDialog_Text(this, content, "确定", null, callback);
			dialog.show();
		}
	}
	
	/**
	 * Does nothing with the dialog result.
	 */
	private class DialogCallBack implements MyDialog_Text.DialogTextCallBack {

		@Override
		public void setResult(String result) {
			
		}
	}
	
	protected void onDestroy() {
		// Saves newMessageFlag as true if any message is still unread (status "0"; a tap sets "1").
		// commit() writes before the activity is destroyed.
		Boolean isNewMsg = false;
		if (mData != null) {
			for (int i = 0; i < mData.size(); i++) {
				String status = mData.get(i).getStatus();
				if (status != null && status.equals("0")) {
					isNewMsg = true;
					break;
				}
			}
		}
		
		SharedPreferences shared = getSharedPreferences(Constants.mSpLogin, MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("newMessageFlag", isNewMsg);
		editor.commit();
		
		super.onDestroy();
	}
}
