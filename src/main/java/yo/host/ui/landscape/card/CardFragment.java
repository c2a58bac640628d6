/*
 * Builds the landscape card: onCreate finds or adds the cover child fragment and starts the
 * showcase load, onCreateView joins the header, placeholder and footer adapters into one list, and
 * onDestroy cancels the load. The footer's state is driven by the load task's finish callback.
 */
package yo.host.ui.landscape.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rs.lib.mp.Log;
import yo.host.ui.landscape.model.state.LoadState;
import yo.host.ui.landscape.view.LandscapeItem;
import yo.lib.model.landscape.LoadShowcaseTask;
import yo.lib.model.repository.YoRepository;

/**
 * The landscape card: a list of the header (the cover, shown by the child CoverFragment), placeholder
 * rows and a footer that shows the showcase load (progress, or an error row whose Retry reloads).
 * Arguments: {@code landscapeId} (String) and {@code skipCoverLoading} (boolean).
 */
public final class CardFragment extends Fragment implements HeaderViewHolder.Callback, CardViewHolder.ClickListener {
	private static final String COVER_TAG = "cover";
	private CoverFragment coverFragment;
	private final HeaderAdapter headerAdapter = new HeaderAdapter(this);
	private final PlaceholderAdapter placeholderAdapter = new PlaceholderAdapter();
	private final FooterAdapter footerAdapter = new FooterAdapter();
	private LoadShowcaseTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the child fragment manager restores the cover fragment under its tag,
		// so a new one is made only when none is found.
		coverFragment = (CoverFragment) getChildFragmentManager().findFragmentByTag(COVER_TAG);
		if (coverFragment == null) {
			Bundle arguments = requireArguments();
			String landscapeId = arguments.getString("landscapeId");
			if (landscapeId == null) {
				throw new IllegalStateException("landscapeId missing");
			}
			coverFragment = CoverFragment.factory.create(new LandscapeItem(landscapeId, arguments.getBoolean("skipCoverLoading")));
			// commitNow adds the fragment at once, so coverFragment is attached before the list
			// can bind the header and call onBind.
			getChildFragmentManager().beginTransaction().add(coverFragment, COVER_TAG).commitNow();
		}
		footerAdapter.setClickListener(this);
		loadShowcase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RecyclerView list = new RecyclerView(inflater.getContext());
		list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		list.setAdapter(new JoinedAdapter(headerAdapter, placeholderAdapter, footerAdapter));
		return list;
	}

	@Override
	public void onDestroy() {
		// Cancelling makes the finish callback skip its footer update once the fragment is gone.
		if (loadTask != null) {
			loadTask.cancel();
		}
		super.onDestroy();
	}

	/** The header is bound: the cover fragment shows the cover in its views. */
	@Override
	public void onBind(View view) {
		coverFragment.bindViews(view);
	}

	@Override
	public void onRetryClick() {
		Log.log("CardFragment", "retry");
		coverFragment.reload();
		loadShowcase();
	}

	private void loadShowcase() {
		footerAdapter.setState(LoadState.PROGRESS);
		final LoadShowcaseTask task = new LoadShowcaseTask(YoRepository.INSTANCE.getShowcaseRepository());
		task.onFinishCallback = event -> {
			if (!task.isCancelled()) {
				// A failed load shows the error row; a successful one returns the footer to
				// DEFAULT, which shows nothing below the content.
				footerAdapter.setState(task.getError() != null ? LoadState.ERROR : LoadState.DEFAULT);
			}
		};
		loadTask = task;
		task.start();
	}

	/**
	 * Shows the rows of several adapters one after another. A view type is the adapter's index times
	 * TYPES plus the adapter's own view type.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static final class JoinedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		// Each part's own view types must stay below 1000. For example, the footer at index 2 with
		// view type 1 gives 2001, which onCreateViewHolder splits back into 2001 / 1000 = 2 and
		// 2001 % 1000 = 1.
		private static final int TYPES = 1000;
		private final RecyclerView.Adapter[] adapters;

		JoinedAdapter(RecyclerView.Adapter... adapters) {
			this.adapters = adapters;
			// A change in any part shifts the positions of the later parts, so the whole joined
			// list is refreshed. Only these two notifications are forwarded.
			RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					notifyDataSetChanged();
				}
			};
			for (RecyclerView.Adapter adapter : adapters) {
				adapter.registerAdapterDataObserver(observer);
			}
		}

		/** The index of the adapter that holds the position. */
		private int indexOf(int position) {
			int i = 0;
			// Precondition: position is below getItemCount(). With counts 1, 3 and 1, position 4
			// becomes 3 at index 1, then 0 at index 2, where it stops.
			while (position >= adapters[i].getItemCount()) {
				position -= adapters[i].getItemCount();
				i++;
			}
			return i;
		}

		// Continuing the example, position 4 at index 2 becomes 4 - 1 - 3 = 0, the footer's first
		// row.
		private int localPosition(int position, int index) {
			for (int i = 0; i < index; i++) {
				position -= adapters[i].getItemCount();
			}
			return position;
		}

		@Override
		public int getItemCount() {
			int count = 0;
			for (RecyclerView.Adapter adapter : adapters) {
				count += adapter.getItemCount();
			}
			return count;
		}

		@Override
		public int getItemViewType(int position) {
			int i = indexOf(position);
			return i * TYPES + adapters[i].getItemViewType(localPosition(position, i));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return adapters[viewType / TYPES].onCreateViewHolder(parent, viewType % TYPES);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int i = indexOf(position);
			adapters[i].onBindViewHolder(holder, localPosition(position, i));
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			// The holder's view type carries the index of the adapter that made it, so that
			// adapter also recycles it.
			adapters[holder.getItemViewType() / TYPES].onViewRecycled(holder);
		}
	}
}
