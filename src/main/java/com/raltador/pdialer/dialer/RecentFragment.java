/*
 * Shows the stored recent-dial list in a ListView and passes a tapped number to the host activity
 * through OnRecentSelected. Each refresh reloads the rows from the local database, builds a new
 * adapter and rewires the per-row button. That button records its row in selectedRecent and opens
 * a context menu. Both menu choices act on that row: removal deletes it from the database and
 * refreshes the list, and the other choice stores it as a Favourite.
 */
package com.raltador.pdialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.raltador.pdialer.R;
import com.raltador.pdialer.adapter.RecentListAdapter;
import com.raltador.pdialer.controllers.Favourite;
import com.raltador.pdialer.controllers.Recent;
import com.raltador.pdialer.sql.PDialDbAdapter;
import com.raltador.pdialer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    ListView mRecentListView;
    /**
     * Each database load replaces this list with a new object rather than filling it, so any
     * adapter built from it must be rebuilt after every load.
     */
    List<Recent> mRecentLists = new ArrayList<Recent>();
    RecentListAdapter mRecentListAdapter;
    OnRecentSelected mCallBack;
    /**
     * Row chosen by the last row-button tap; both context-menu actions read it.
     */
    Recent selectedRecent;


    public static RecentFragment newInstance() {
        RecentFragment fragment = new RecentFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_recent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        try {
            mRecentListView = (ListView) getView().findViewById(R.id.lvRecent);
            mRecentListView.setOnItemClickListener(this);
            refreshRecentList();
            mRecentListView.setEmptyView(getView().findViewById(R.id.emptyElement));
        } catch (Exception error) {

        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        CreateMenu(menu);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return MenuChoice(item);
    }
    private void CreateMenu(Menu menu) {
        // Item ids 0 and 1 here must match the cases in MenuChoice.
        menu.add(0, 0, 0, "Remove from list");
        menu.add(0, 1, 1, "Add to favourites");
    }
    private boolean MenuChoice(MenuItem item) {
        boolean isMenuInitiated = false;
        switch (item.getItemId()) {
            case 0:
                removeItemFromRecent();
                // Refreshing reloads from the database so the deleted row disappears; adding to
                // favourites leaves the recent list unchanged, so that case does not refresh.
                refreshRecentList();
                isMenuInitiated = true;
                break;
            case 1:
                addToFavourites();
                isMenuInitiated = true;
                break;
        }
        return isMenuInitiated;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnRecentSelected; otherwise attaching fails with a
            // ClassCastException naming the activity.
            mCallBack = (OnRecentSelected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AdapterView.OnItemClickListener");
        }

    }

    private void populateRecentList() {
        try {
            PDialDbAdapter pDialerDbAdapter = new PDialDbAdapter(getActivity().getApplicationContext());
            pDialerDbAdapter.open();
            mRecentLists.clear();
            // An exception after the clear leaves the field as an empty list.
            mRecentLists = pDialerDbAdapter.selectRecentList();
            pDialerDbAdapter.close();
        } catch (Exception Error) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mRecentLists, which is the list the current adapter shows, so the
        // two stay aligned only because every refresh rebuilds the adapter.
        mCallBack.onItemSelected(mRecentLists.get(position).getDialNumber());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        return false;
    }

    public void refreshRecentList() {
        populateRecentList();
        // A new adapter is needed because populateRecentList swaps in a new list object, and an
        // old adapter would still hold the previous one.
        mRecentListAdapter = new RecentListAdapter(getActivity(), 0, mRecentLists);
        mRecentListView.invalidateViews();
        mRecentListView.setAdapter(mRecentListAdapter);
        mRecentListAdapter.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The button's tag is taken as the row index, e.g. tag 2 selects the third
                    // entry; a missing or non-Integer tag throws into the catch and shows a toast.
                    selectedRecent = mRecentLists.get((int)view.getTag());
                    // Registering just before opening makes the context menu, built by CreateMenu,
                    // appear for this button.
                    registerForContextMenu(view);
                    getActivity().openContextMenu(view);
                }catch (Exception error){
                    Toast.makeText(getContext(),"Error",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    private void removeItemFromRecent(){
        try{
            PDialDbAdapter pDialDbAdapter = new PDialDbAdapter(getActivity().getApplicationContext());
            pDialDbAdapter.open();
            // Needs selectedRecent set by a row-button tap; a null selection throws into the catch
            // and nothing is deleted.
            pDialDbAdapter.deleteRecent(selectedRecent.getDialNumber());
            pDialDbAdapter.close();
        }catch (Exception error){

        }
    }
    private void addToFavourites(){
        try{
            PDialDbAdapter pDialDbAdapter = new PDialDbAdapter(getActivity().getApplicationContext());
            Favourite favourite = new Favourite();
            pDialDbAdapter.open();
            favourite.setDialNumber(selectedRecent.getDialNumber());
            // The new favourite starts with zero dials and today's date; its number and display
            // text come from the selected recent entry.
            favourite.setDialTimes(0);
            favourite.setDialDisplay(selectedRecent.getDialDisplay());
            favourite.setDialDate(Utils.getCurrentDate());
            pDialDbAdapter.insertFavourite(favourite);
            pDialDbAdapter.close();
        }catch (Exception error){

        }
    }

    /**
     * Implemented by the host activity to receive the dial number of a tapped row.
     */
    public interface OnRecentSelected {
        public void onItemSelected(String dialNo);
    }
}
