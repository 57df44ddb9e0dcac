/*
 * Shows a channel list for remote-control navigation. It builds a RecyclerView of channels with
 * SelectChannelAdapter, scrolls to the current channel and focuses it, and offers four language
 * buttons that report an index through SelectChannelListioner. Focus moves are steered at two
 * levels. The layout manager catches up and down presses on the edge rows and scrolls one row
 * before moving focus, and the surrounding BrowseFrameLayout keeps focus searches in place while
 * the list holds focus. Channel data, the click listener and the starting position come through
 * the constructor and are used only when the view is created.
 */
package com.talroza.newhometv.ui.tvplaying.selection;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talroza.newhometv.R;
import com.talroza.newhometv.data.model.TvChannel;

import java.util.List;

public class SelectChannelFragment extends Fragment {
    RecyclerView recyclerView;
    SelectChannelAdapter selectChannelAdapter;
    List<TvChannel> tvChannels;
    SelectChannelAdapter.ItemClickListener itemClickListener;
    SelectChannelListioner selectChannelListioner;
    int currentChannelNumber;
    private TextView countryCurrent;


    @BindView(R.id.view_language)
    LinearLayout view_language;
    @BindView(R.id.tvEnglish)
    TextView tvEnglish;

    @BindView(R.id.tvVietNam)
    TextView tvVietNam;

    @BindView(R.id.tvKorean)
    TextView tvKorean;

    @BindView(R.id.tvJapan)
    TextView tvJapan;

    Unbinder unbinder;

    private String languageCode = "";


    /**
     * Stores the arguments for onCreateView. currentNumber is an adapter position, used both to
     * scroll and to find the row to focus.
     */
    public SelectChannelFragment(List<TvChannel> tvChannels, SelectChannelAdapter.ItemClickListener itemClickListener, int currentNumber, SelectChannelListioner selectChannelListioner) {
        this.tvChannels = tvChannels;
        this.itemClickListener = itemClickListener;
        this.selectChannelListioner = selectChannelListioner;
        this.currentChannelNumber = currentNumber;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_channel, container, false);
        // ButterKnife fills the @BindView fields and wires the @OnClick handler from this view;
        // the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        recyclerView = view.findViewById(R.id.recycleSelectChannel);
        BrowseFrameLayout browseFrameLayout = view.findViewById(R.id.recyclerview_container);

        // The layout manager's focus hook handles the edge rows. Example with 20 channels and rows
        // 0 to 7 visible: a down press with focus on row 7 scrolls to row 8 and keeps focus on row
        // 7 by returning it, and row 8 takes focus 200 ms later.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public View onInterceptFocusSearch(View focused, int direction) {
                try {
                    if (direction == View.FOCUS_DOWN) {
                        int pos = findLastVisibleItemPosition();
                        // The focused row must be the last visible one and a next row must exist;
                        // otherwise the default focus search runs.
                        if ((selectChannelAdapter.currentPostFocused == pos) && (pos < tvChannels.size() - 1)) {
                            scrollRecycleView(recyclerView, pos + 1);
                            return focused;
                        }
                    }
                    if (direction == View.FOCUS_UP) {
                        int pos = findFirstVisibleItemPosition();
                        // Up mirrors down: it applies only to the first visible row, and only if
                        // that row is not position 0.
                        if ((selectChannelAdapter.currentPostFocused == pos) && (pos > 0)) {
                            scrollRecycleView(recyclerView, pos - 1);
                            return focused;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception here is logged and the default focus search is used instead.
                    Log.e("onInterceptFocusSearch", ex.getMessage());
                    ex.printStackTrace();
                }

                return super.onInterceptFocusSearch(focused, direction);
            }
        });

        // BrowseFrameLayout asks this listener first and falls back to its default search when the
        // listener returns null. While the list has focus, returning the focused view keeps focus
        // in place. Otherwise the list runs its own focus search and the frame's default search
        // decides.
        browseFrameLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                if (recyclerView.hasFocus()) {
                    Log.e("browseFrameLayout", "recyclerView.hasFocus");
                    return focused;
                } else {
                    Log.e("browseFrameLayout", "not recyclerView.hasFocus");
                    recyclerView.focusSearch(direction);
                    return null;
                }
            }
        });


        selectChannelAdapter = new SelectChannelAdapter(tvChannels, itemClickListener);
        recyclerView.setAdapter(selectChannelAdapter);

        // Scrolling first brings the current channel's row into layout, so the delayed lookup
        // below can find its holder.
        recyclerView.scrollToPosition(currentChannelNumber);
        Log.d("binh", "currentNumber: " + currentChannelNumber);
        selectChannelAdapter.setPosCurrent(currentChannelNumber);

        // If the row is still not laid out after 50 ms, findViewHolderForAdapterPosition returns
        // null, the instanceof check fails and no row gets focus.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentChannelNumber);
                Log.d("binh", "current holder : " + holder);

                if (holder instanceof SelectChannelAdapter.SelectionViewHolder) {
                    SelectChannelAdapter.SelectionViewHolder viewHolder = (SelectChannelAdapter.SelectionViewHolder) holder;
                    // Focus goes to itemMenu, whose focus listener highlights the row and updates
                    // currentPostFocused.
                    viewHolder.itemMenu.requestFocus();
                    viewHolder.itemMenu.setSelected(true);
                }
            }
        }, 50);


        selectChannelAdapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Scrolls so the target row gets laid out, then requests focus on its itemView 200 ms later.
     * If the holder is not found by then, nothing new is focused and focus stays on the row the
     * caller kept.
     */
    private void scrollRecycleView(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
                Log.d("binh", "current holder : " + holder);

                if (holder != null) {
                    holder.itemView.requestFocus();
                }


            }
        }, 200);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    @OnClick({R.id.tvEnglish, R.id.tvJapan, R.id.tvKorean, R.id.tvVietNam})
    public void onViewClicked(View view) {
        // The indices do not follow the order of the cases: English 0, Vietnamese 1, Japanese 2,
        // Korean 3.
        switch (view.getId()) {
            case R.id.tvEnglish:
                selectChannelListioner.onLanguageSelected(0);
                break;
            case R.id.tvJapan:
                selectChannelListioner.onLanguageSelected(2);
                break;
            case R.id.tvKorean:
                selectChannelListioner.onLanguageSelected(3);
                break;
            case R.id.tvVietNam:
                selectChannelListioner.onLanguageSelected(1);
                break;
        }

    }


    /**
     * Receives the language index chosen in onViewClicked, always in the range 0 to 3.
     */
    public interface SelectChannelListioner {
        void onLanguageSelected(int languagePosition);
    }

}
