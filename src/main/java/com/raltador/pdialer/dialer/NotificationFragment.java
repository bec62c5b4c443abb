/*
 * Lists notifications from the local database and passes a tapped entry's notification id to the
 * host activity. A row's button opens a context menu whose one item deletes that notification.
 * onAttach binds the host as the OnNotificationSelected callback, and onViewCreated finds the
 * ListView and calls refreshNotificationList, which reloads the data and rebuilds the adapter. The
 * row button records its notification in selectedNotification, which removeItemFromNotification
 * reads before the list is reloaded.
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
import com.raltador.pdialer.adapter.NotificationListAdapter;
import com.raltador.pdialer.controllers.Notification;
import com.raltador.pdialer.sql.PDialDbAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView mNotificationListView;
    /**
     * populateNotificationList replaces this whole list. It keeps its previous contents when the
     * database read throws.
     */
    List<Notification> mNotificationLists=new ArrayList<>();
    NotificationListAdapter mNotificationListAdapter;

    /**
     * Set from the tapped row button's tag and read by removeItemFromNotification. The tag must be
     * an Integer index into mNotificationLists.
     */
    Notification selectedNotification;

    public static NotificationFragment newInstance() {
        NotificationFragment fragment = new NotificationFragment();
        return  fragment;
    }

    public NotificationFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification,container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Any exception during setup is caught, leaving the fragment with no list and no error
        // shown.
        try{
            mNotificationListView=(ListView)getView().findViewById(R.id.lvNotification);
            mNotificationListView.setOnItemClickListener(this);

            refreshNotificationList();
            // Shown by the ListView in place of rows whenever the adapter holds no items.
            mNotificationListView.setEmptyView(getView().findViewById(R.id.emptyElement));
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
        // Item id 0 here is the id that MenuChoice switches on.
        menu.add(0, 0, 0, "Remove from list");
    }

    private boolean MenuChoice(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // The delete comes before the reload, so the removed notification disappears from
                // the view.
                removeItemFromNotification();
                refreshNotificationList();
                return true;
        }
        return false;
    }

    OnNotificationSelected mCallBack;

    public interface OnNotificationSelected{
        public void  onItemSelected(int notificationId);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            // A host that does not implement OnNotificationSelected fails when the fragment
            // attaches, not on the first tap.
            mCallBack=(OnNotificationSelected)activity;
        }
        catch(ClassCastException ex){
            throw new ClassCastException(activity.toString() + " must implement AdapterView.OnItemClickListener");
        }
    }

    private void populateNotificationList(){
        try{
            PDialDbAdapter dbHelper = new PDialDbAdapter(getActivity().getApplicationContext());
            dbHelper.open();
            mNotificationLists=dbHelper.selectNotificationList();
            dbHelper.close();
        }
        catch(Exception e){

        }
    }

    public void refreshNotificationList(){
        populateNotificationList();

        // A new adapter is built over the reloaded list on each refresh. The button listener below
        // belongs to this instance, so it is set again every time.
        mNotificationListAdapter = new NotificationListAdapter(getActivity(),0,mNotificationLists);

        mNotificationListView.invalidateViews();
        mNotificationListView.setAdapter(mNotificationListAdapter);

        mNotificationListAdapter.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The tag is unboxed to an int index, so tag 0 picks the first notification. A
                    // null or out-of-range tag throws, the exception is caught, and no menu
                    // appears.
                    selectedNotification= mNotificationLists.get((int)v.getTag());
                    // Registering immediately before openContextMenu routes the menu through this
                    // fragment's onCreateContextMenu.
                    registerForContextMenu(v);
                    getActivity().openContextMenu(v);
                }
                catch(Exception ex){

                }
            }
        });
    }

    private void removeItemFromNotification(){
        try{
            PDialDbAdapter dbHelper = new PDialDbAdapter(getActivity().getApplicationContext());
            dbHelper.open();
            // Deletes by notification id. If selectedNotification is still null, the exception is
            // caught and nothing is deleted.
            dbHelper.deleteNotification(selectedNotification.getNotificationId());
            dbHelper.close();
        }
        catch(Exception ex){

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps straight into mNotificationLists because the adapter was built from this
        // same list.
        Notification notification=mNotificationLists.get(position);

        mCallBack.onItemSelected(notification.getNotificationId());
    }

}
