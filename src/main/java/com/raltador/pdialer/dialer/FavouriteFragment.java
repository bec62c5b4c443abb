/*
 * Lists saved favourites from the local database and passes a tapped entry's dial number to the
 * host activity. A row's button opens a context menu that deletes that favourite. onAttach binds
 * the host as the OnFavouriteSelected callback, and onViewCreated finds the ListView and calls
 * refreshFavouriteList, which reloads the data and rebuilds the adapter. The row button stores its
 * favourite in selectedFavourite; the menu's single item later reads it to delete the favourite,
 * then reloads the list.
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

import com.raltador.pdialer.R;
import com.raltador.pdialer.adapter.FavouriteListAdapter;
import com.raltador.pdialer.controllers.Favourite;
import com.raltador.pdialer.sql.PDialDbAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView mFavouriteListView;
    /**
     * populateFavouriteList replaces this whole list. It keeps its previous contents when the
     * database read throws.
     */
    List<Favourite> mFavouriteLists=new ArrayList<>();
    FavouriteListAdapter mFavouriteListAdapter;

    /**
     * Set by the row-button listener from the view's tag and read by removeItemFromFavourite. The
     * tag must be an Integer index into mFavouriteLists.
     */
    Favourite selectedFavourite;

    public static FavouriteFragment newInstance() {
        FavouriteFragment fragment = new FavouriteFragment();
        return  fragment;
    }

    public FavouriteFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favourite,container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Any exception during setup is caught, and the fragment then shows no list and no error.
        try{
            mFavouriteListView=(ListView)getView().findViewById(R.id.lvFavourite);
            mFavouriteListView.setOnItemClickListener(this);

            refreshFavouriteList();
            // The ListView shows this view in place of rows whenever the adapter has no items.
            mFavouriteListView.setEmptyView(getView().findViewById(R.id.emptyElement));
        }
        catch(Exception ex){

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        CreateMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return MenuChoice(item);
    }

    private void CreateMenu(Menu menu) {
        // MenuChoice matches item id 0; group and order are also 0.
        menu.add(0, 0, 0, "Remove from list");
    }

    private boolean MenuChoice(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // The delete comes first, then the reload, so the removed entry drops out of the
                // view.
                removeItemFromFavourite();
                refreshFavouriteList();
                return true;
        }
        return false;
    }

    OnFavouriteSelected mCallBack;

    public interface OnFavouriteSelected{
        public void  onItemSelected(String number);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            // A host that does not implement OnFavouriteSelected fails here at attach time instead
            // of on the first tap.
            mCallBack=(OnFavouriteSelected)activity;
        }
        catch(ClassCastException ex){
            throw new ClassCastException(activity.toString() + " must implement AdapterView.OnItemClickListener");
        }
    }

    private void populateFavouriteList(){
        try{
            PDialDbAdapter dbHelper = new PDialDbAdapter(getActivity().getApplicationContext());
            dbHelper.open();
            mFavouriteLists=dbHelper.selectFavouriteList();
            dbHelper.close();
        }
        catch(Exception e){

        }
    }

    public void refreshFavouriteList(){
        populateFavouriteList();

        // A new adapter wraps the freshly loaded list on each refresh. The button listener below
        // belongs to this instance, so each refresh sets it again.
        mFavouriteListAdapter = new FavouriteListAdapter(getActivity(),0,mFavouriteLists);

        mFavouriteListView.invalidateViews();
        mFavouriteListView.setAdapter(mFavouriteListAdapter);

        mFavouriteListAdapter.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The cast unboxes an Integer tag, so tag 2 selects the third favourite. A
                    // null or out-of-range tag throws, the exception is caught, and no menu opens.
                    selectedFavourite= mFavouriteLists.get((int)v.getTag());
                    // Registering just before opening lets openContextMenu go through this
                    // fragment's onCreateContextMenu.
                    registerForContextMenu(v);
                    getActivity().openContextMenu(v);
                }
                catch(Exception ex){

                }
            }
        });
    }

    private void removeItemFromFavourite(){
        try{
            PDialDbAdapter dbHelper = new PDialDbAdapter(getActivity().getApplicationContext());
            dbHelper.open();
            // Deletes by dial number. If selectedFavourite is null, the exception is caught and
            // nothing is removed.
            dbHelper.deleteFavourite(selectedFavourite.getDialNumber());
            dbHelper.close();
        }
        catch(Exception ex){

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mFavouriteLists directly, which lines up because the adapter was built
        // from this same list.
        Favourite favourite=mFavouriteLists.get(position);

        mCallBack.onItemSelected(favourite.getDialNumber());
    }

}
