/*
 * Shows the serial numbers from SettingsAct.deviceList as a tappable list. Tapping a real serial
 * stores it in TemperatureService.currentSerial and closes the screen, and tapping the background
 * also closes it. A broadcast receiver is registered in onCreate and unregistered in onDestroy. It
 * rebuilds the list whenever the equipment action arrives, so the rows follow changes to
 * deviceList while the screen is open.
 */
package com.norvadex.temperature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class HardListActivity extends Activity {
    private LinearLayout background;
    private ListView listView;
    private List<String> serialNumbers;
    private ArrayAdapter adapter;
    private EquipmentReceiver receiver;
    private IntentFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hard_list);
        background = (LinearLayout) findViewById(R.id.background);
        background.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.myList);
        // serialNumbers must exist before refreshEquipmentList runs, because that method clears
        // and refills it.
        serialNumbers = new ArrayList<String>();
        refreshEquipmentList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes serialNumbers directly, which matches the adapter rows
                // because the adapter is built over this same list.
                String selected = serialNumbers.get(i);
                // When deviceList is empty, the only row is the noHard placeholder text. This
                // check keeps that text from being stored as a serial, and the screen closes
                // either way.
                if (!selected.equals(getApplicationContext().getResources().getString(R.string.noHard))) {
                    Log.e("haha", "select " + selected);
                    TemperatureService.currentSerial = selected;
                }
                finish();

            }
        });

        receiver = new EquipmentReceiver();
        filter = new IntentFilter();
        // This action string must match the one the sending side broadcasts, or the list never
        // refreshes.
        filter.addAction("com.norvadex.temperature.equipment");
        registerReceiver(receiver, filter);
    }

    private void refreshEquipmentList(){
        serialNumbers.clear();

        // Each entry of deviceList is a map, and its "serialNum" value becomes one row, in list
        // order.
        int size = SettingsAct.deviceList.size();

        if (size == 0) {
            serialNumbers.add(getResources().getString(R.string.noHard));
        } else {
            for (int i = 0; i < size; i++) {
                serialNumbers.add(i, SettingsAct.deviceList.get(i).get("serialNum"));
            }
        }
        // Each refresh builds a new adapter over the same serialNumbers list and puts it on the
        // ListView in place of the previous one.
        adapter = new ArrayAdapter<String>(this, R.layout.hard_item, serialNumbers);
        listView.setAdapter(adapter);
    }

    private class EquipmentReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("haha","update equipment");
            refreshEquipmentList();
            // refreshEquipmentList has just installed a new adapter, so this notify acts on that
            // fresh adapter.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver stops getting broadcasts once
        // the screen is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
