/*
 * Participant rows showing the username, the count text and the join time, bound through
 * RowAdapter.
 */
package com.zalsatra.ui.lists;

import android.content.Context;
import android.view.View;

import com.zalsatra.R;
import com.zalsatra.callback.AdapterCallback;
import com.zalsatra.entity.Participant;
import com.zalsatra.util.TimeFormatter;

import java.util.List;

public class ParticipantAdapter extends RowAdapter<Participant> {

	public ParticipantAdapter(List<Participant> items, Context context, AdapterCallback callback, String type,
			String nperId) {
		super(items, context, R.layout.participant_item);
	}

	@Override
	protected void bind(View row, Participant item) {
		setText(row, R.id.tv_participant_name, item.username);
		setText(row, R.id.tv_participant_num, context.getString(R.string.participant_num, item.num));
		// create_time must hold only digits, or Long.valueOf throws NumberFormatException while
		// the row is being bound.
		setText(row, R.id.tv_participant_time, new TimeFormatter().format(Long.valueOf(item.create_time)));
	}
}
