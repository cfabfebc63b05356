/*
 * Static helpers that turn lists of values into Wrapper lists, pairing each value with a label
 * drawn from the Context. They also build a single-choice ArrayAdapter and adapt a Consumer into
 * an item-selected listener. Each make*List method walks its input in order and produces one
 * Wrapper per element, keeping duplicates, then returns a new ArrayList. An empty input gives an
 * empty list.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.hec.Labels;
import jp.solleria.android.hec.Selections.Wrapper;

final class SelectionUtils {

	static <T extends Setting.Labeled> List<Wrapper<T>> makeWrappedList(@NonNull Context context, @NonNull List<T> items) {
		final List<Wrapper<T>> list = new ArrayList<>();
		for (T item : items) {
			// Labels come from each item's own getLabel, unlike the list helpers below, which
			// format through Labels.
			list.add(new Wrapper<>(item, item.getLabel(context)));
		}
		return list;
	}

	@NonNull
	static <T> ListAdapter makeListSingleChoiceAdapter(@NonNull Context context, List<T> items) {
		// Each item is drawn in the list_item_single_choice row; ArrayAdapter puts the item's
		// toString() into that row's text.
		final ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, R.layout.list_item_single_choice);
		adapter.addAll(items);
		return adapter;
	}

	static List<Wrapper<Long>> makeDurationList(@NonNull Context context, @NonNull List<Long> durations) {
		final List<Wrapper<Long>> list = new ArrayList<>();
		// Each Long is unboxed here, so a null element in durations throws NullPointerException;
		// the int and float loops below behave the same way.
		for (long duration : durations) {
			list.add(new Wrapper<>(duration, Labels.getDurationLabel(context, duration)));
		}
		return list;
	}

	static List<Wrapper<Integer>> makeBitRateList(@NonNull Context context, @NonNull List<Integer> rates) {
		final List<Wrapper<Integer>> list = new ArrayList<>();
		for (int rate : rates) {
			list.add(new Wrapper<>(rate, Labels.getBitRateLabel(context, rate)));
		}
		return list;
	}

	static List<Wrapper<Integer>> makeFrameRateList(@NonNull Context context, @NonNull List<Integer> rates) {
		final List<Wrapper<Integer>> list = new ArrayList<>();
		for (int rate : rates) {
			list.add(new Wrapper<>(rate, Labels.getFrameRateLabel(context, rate)));
		}
		return list;
	}

	static List<Wrapper<Float>> makeDistanceList(@NonNull Context context, @NonNull List<Float> distances) {
		final List<Wrapper<Float>> list = new ArrayList<>();
		for (float distance : distances) {
			list.add(new Wrapper<>(distance, Labels.getDistanceLabel(context, distance)));
		}
		return list;
	}

	@NonNull
	static AdapterView.OnItemSelectedListener makeOnItemSelectedListener(@NonNull Consumer<Integer> listener) {
		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Forwards only the position, boxed as an Integer; the view and the row id are
				// dropped.
				listener.accept(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}
}
