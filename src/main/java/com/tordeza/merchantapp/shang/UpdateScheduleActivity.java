/*
 * Lets the merchant edit an opening schedule. The schedule has an overall mode (open, selected or
 * closed) and, for each of seven days, an open/closed choice plus up to three from–to time slots
 * held as button labels. On creation it themes the header, wires every slot button to a 12-hour
 * time picker, then fills the controls from the stored schedule JSON. Tapping update gathers the
 * mode tag, the seven day tags and all 42 slot labels into request parameters and posts them
 * through ShangAPI, with this activity as the callback. The response is shown in a dialog, and on
 * a success result that dialog's button closes the screen.
 */
package com.tordeza.merchantapp.shang;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.util.Obj_Dialog;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateScheduleActivity extends AppCompatActivity implements View.OnClickListener, ShangAPI.HttpPostCallback{

    /**
     * Holds this activity itself. It is used for CompanyDetail, the API singleton and every
     * dialog.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_schedule);
        context =this;
        Obj_MainThread.mainThreadError();
        // The order of steps inside init matters: the mode listener is attached and the slot
        // labels are cleared before the stored values are applied.
        init();
    }

    private void init(){
        findViewById(R.id.btn_back).setOnClickListener(this);


        //get company detail
        try {
            // Any exception in this block is swallowed, so a bad theme value leaves the layout's
            // own header and status bar colours. The rest of init still runs.
            CompanyDetail companyDetail = new CompanyDetail(context);

            //top
            RelativeLayout rl_top = findViewById(R.id.rl_top);
            // A stored theme string that Color.parseColor cannot read throws here and jumps to the
            // catch, which also skips the status bar step below.
            if(companyDetail.getThemeBackground()!=null && !companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            }else{
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            }

            //statusbar
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The cast holds because setBackgroundColor above always leaves a ColorDrawable as
                // the background. The status bar therefore takes the same colour as the header.
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());
            }

        }catch (Exception e){

        }

        // This must run before setValue, so that setValue's setChecked on the mode buttons fires
        // the listener and sets the day panel's visibility.
        rgSchedule();

        // The 42 slot buttons run day by day, and within each day slot by slot, as a from/to pair.
        // The same order is repeated in actionHitApi.
        View[] btn_timeArray = {

                findViewById(R.id.btn_1_1_1), findViewById(R.id.btn_1_1_2),
                findViewById(R.id.btn_1_2_1), findViewById(R.id.btn_1_2_2),
                findViewById(R.id.btn_1_3_1), findViewById(R.id.btn_1_3_2),

                findViewById(R.id.btn_2_1_1), findViewById(R.id.btn_2_1_2),
                findViewById(R.id.btn_2_2_1), findViewById(R.id.btn_2_2_2),
                findViewById(R.id.btn_2_3_1), findViewById(R.id.btn_2_3_2),

                findViewById(R.id.btn_3_1_1), findViewById(R.id.btn_3_1_2),
                findViewById(R.id.btn_3_2_1), findViewById(R.id.btn_3_2_2),
                findViewById(R.id.btn_3_3_1), findViewById(R.id.btn_3_3_2),

                findViewById(R.id.btn_4_1_1), findViewById(R.id.btn_4_1_2),
                findViewById(R.id.btn_4_2_1), findViewById(R.id.btn_4_2_2),
                findViewById(R.id.btn_4_3_1), findViewById(R.id.btn_4_3_2),

                findViewById(R.id.btn_5_1_1), findViewById(R.id.btn_5_1_2),
                findViewById(R.id.btn_5_2_1), findViewById(R.id.btn_5_2_2),
                findViewById(R.id.btn_5_3_1), findViewById(R.id.btn_5_3_2),

                findViewById(R.id.btn_6_1_1), findViewById(R.id.btn_6_1_2),
                findViewById(R.id.btn_6_2_1), findViewById(R.id.btn_6_2_2),
                findViewById(R.id.btn_6_3_1), findViewById(R.id.btn_6_3_2),

                findViewById(R.id.btn_7_1_1), findViewById(R.id.btn_7_1_2),
                findViewById(R.id.btn_7_2_1), findViewById(R.id.btn_7_2_2),
                findViewById(R.id.btn_7_3_1), findViewById(R.id.btn_7_3_2)};

        for(int i =0; i<btn_timeArray.length; i++){
            // Each button gets its own listener instance. Blanking the text means any slot that
            // setValue does not fill stays empty, and is later sent as an empty string.
            btn_timeArray[i].setOnClickListener(new BtnTimeOnclick());
            ((Button)btn_timeArray[i]).setText("");
        }

        findViewById(R.id.tv_update).setOnClickListener(this);

        setValue();
    }

    /**
     * Reads the saved schedule into the controls. Day i (0-based) uses JSON key "i+1", radio group
     * rg_array[i] and button triple a[i].
     */
    private void setValue(){
        //schedule
        CompanyDetail companyDetail = new CompanyDetail(context);
        RadioButton rb_open = findViewById(R.id.rb_open);
        RadioButton rb_selected = findViewById(R.id.rb_selected);
        RadioButton rb_close = findViewById(R.id.rb_close);

        // getSchedule must return non-null, because this part has no try block. Checks are
        // substring matches tested in order, so any text without "always" or "selected" selects
        // closed.
        String schedule = companyDetail.getSchedule();
        if(schedule.contains("always")){
            rb_open.setChecked(true);
        }else if(schedule.contains("selected")){
            rb_selected.setChecked(true);
        }else{
            rb_close.setChecked(true);
        }

        // Indexed as [day][slot][0 = from, 1 = to], giving 7 × 3 × 2 buttons.
        Button[][][] a = {
                {
                        {findViewById(R.id.btn_1_1_1), findViewById(R.id.btn_1_1_2)},
                        {findViewById(R.id.btn_1_2_1), findViewById(R.id.btn_1_2_2)},
                        {findViewById(R.id.btn_1_3_1), findViewById(R.id.btn_1_3_2)}
                },
                {
                        {findViewById(R.id.btn_2_1_1), findViewById(R.id.btn_2_1_2)},
                        {findViewById(R.id.btn_2_2_1), findViewById(R.id.btn_2_2_2)},
                        {findViewById(R.id.btn_2_3_1), findViewById(R.id.btn_2_3_2)},
                },
                {
                        {findViewById(R.id.btn_3_1_1), findViewById(R.id.btn_3_1_2)},
                        {findViewById(R.id.btn_3_2_1), findViewById(R.id.btn_3_2_2)},
                        {findViewById(R.id.btn_3_3_1), findViewById(R.id.btn_3_3_2)},
                },
                {
                        {findViewById(R.id.btn_4_1_1), findViewById(R.id.btn_4_1_2)},
                        {findViewById(R.id.btn_4_2_1), findViewById(R.id.btn_4_2_2)},
                        {findViewById(R.id.btn_4_3_1), findViewById(R.id.btn_4_3_2)},
                },
                {
                        {findViewById(R.id.btn_5_1_1), findViewById(R.id.btn_5_1_2)},
                        {findViewById(R.id.btn_5_2_1), findViewById(R.id.btn_5_2_2)},
                        {findViewById(R.id.btn_5_3_1), findViewById(R.id.btn_5_3_2)},
                },
                {
                        {findViewById(R.id.btn_6_1_1), findViewById(R.id.btn_6_1_2)},
                        {findViewById(R.id.btn_6_2_1), findViewById(R.id.btn_6_2_2)},
                        {findViewById(R.id.btn_6_3_1), findViewById(R.id.btn_6_3_2)},
                },
                {
                        {findViewById(R.id.btn_7_1_1), findViewById(R.id.btn_7_1_2)},
                        {findViewById(R.id.btn_7_2_1), findViewById(R.id.btn_7_2_2)},
                        {findViewById(R.id.btn_7_3_1), findViewById(R.id.btn_7_3_2)},
                },
        };

        RadioGroup[] rg_array = {
                findViewById(R.id.rg_1),
                findViewById(R.id.rg_2),
                findViewById(R.id.rg_3),
                findViewById(R.id.rg_4),
                findViewById(R.id.rg_5),
                findViewById(R.id.rg_6),
                findViewById(R.id.rg_7)
        };

        try {
            JSONObject jsonObject = new JSONObject(companyDetail.getScheduleTimeArray());
            // The loop runs once per top-level key, but looks keys up as "1", "2", …. A missing
            // key, or an eighth key that overruns rg_array, throws to the outer catch and ends the
            // loop for the days that follow.
            for(int i = 0; i<jsonObject.length();i++){
                JSONObject jsonObject1 = jsonObject.getJSONObject(""+(i+1));
                String Status = jsonObject1.optString("Status");
                // A day status containing "close" checks that day's radio button tagged "no".
                // Anything else checks the one tagged "yes".
                if(Status.contains("close")){
                    RadioButton rb = rg_array[i].findViewWithTag("no");
                    rb.setChecked(true);
                }else{
                    RadioButton rb = rg_array[i].findViewWithTag("yes");
                    rb.setChecked(true);
                }

                try {
                    // This inner try keeps one day's bad Time data from stopping the other days.
                    // An entry beyond the third slot, or one without a "-", throws and skips that
                    // day's remaining entries.
                    JSONArray jsonArray = jsonObject1.getJSONArray("Time");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // For example, "9:00 AM - 5:00 PM" splits into "9:00 AM " and " 5:00 PM".
                        // After trimming these become the from and to labels.
                        String[] array = jsonArray.optString(j).split(Pattern.quote("-"));
                        a[i][j][0].setText(array[0].trim());
                        a[i][j][1].setText(array[1].trim());
                    }

                }catch (Exception e){

                }
            }
        }catch (Exception e){

        }
    }

    //schedule
    private void rgSchedule(){
        // Open and selected both show the day panel (sv). Closed hides it.
        RadioGroup rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                Log.v("ffkk", "ffkk==>>"+i);
                if(radioGroup.getCheckedRadioButtonId()==R.id.rb_open){
                    findViewById(R.id.sv).setVisibility(View.VISIBLE);
                }else if(radioGroup.getCheckedRadioButtonId()==R.id.rb_selected){
                    findViewById(R.id.sv).setVisibility(View.VISIBLE);
                }else if(radioGroup.getCheckedRadioButtonId()==R.id.rb_close){
                    findViewById(R.id.sv).setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Shared listener for every slot button. It only opens the picker for the button that was
     * tapped.
     */
    private class BtnTimeOnclick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            showTimePicker(view);
        }
    }

    /**
     * The picker opens at the button's current time, or at 10:00 when the label cannot be parsed.
     * The chosen time, or a blank on Delete, is written back into that same button.
     */
    private void showTimePicker(final View view){

        int hour =10;
        int minute= 0;
        try {
            Button btn = (Button)view;
            String string = btn.getText().toString();
            // For example, "2:30 PM" gives a = ["2:30", "PM"] and b = ["2", "30"]. The hour 2
            // becomes 14 and the minute 30. "12:05 AM" gives hour 0. An empty label makes parseInt
            // throw, so the defaults stay.
            String[] a = string.split(Pattern.quote(" "));
            String[] b = a[0].split(Pattern.quote(":"));

            hour = Integer.parseInt(b[0]);
            if(a[1].equalsIgnoreCase("pm") && hour < 12){
                hour+=12;
            }else if(a[1].equalsIgnoreCase("am") && hour == 12){
                hour = 0;
            }
            minute = Integer.parseInt(b[1]);
        }catch (Exception e){

        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(UpdateScheduleActivity.this,
                android.R.style.Theme_Holo_Light_Dialog,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        Button btn = (Button)view;
                        String AM_PM = "AM";
                        String s_minute = ""+minute;
                        // This converts the picker's 24-hour value back to the label format. Hour
                        // 0 becomes "12 … AM", 12 becomes "12 … PM", and 13 becomes "1 … PM".
                        // Minutes under 10 get a leading zero, so hour 13 with minute 5 gives
                        // "1:05 PM".
                        if(hour>=12) {
                            AM_PM = "PM";
                            if(hour>12) {
                                hour -= 12;
                            }
                        }else if(hour == 0) {
                            hour = 12;
                        }

                        if((""+minute).length()==1){
                            s_minute = "0"+s_minute;
                        }
                        btn.setText(hour + ":" + s_minute + " " + AM_PM);
                    }
                },
                hour,
                minute,
                false);

        // The window background is made transparent, so only the Holo dialog's own frame shows.
        timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The neutral Delete button clears the slot. An empty label is how an unused slot is both
        // shown and sent.
        timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ((Button)view).setText("");
            }
        });
        timePickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;

            case R.id.tv_update:
                actionHitApi(view);
                break;
        }
    }

    /**
     * Builds the full request from scratch on each tap. It adds the day statuses, then "schedule",
     * then the 42 slot times, and hands them to ShangAPI with the progress view and this callback.
     */
    private void actionHitApi(View view){
        RequestParams params = new RequestParams();
        params = getRequestParams(params);

        RadioGroup rg = findViewById(R.id.rg);
        Log.v("vvss", "vvss==>>"+rg);
        // A mode button must be checked, because the tag of the checked button is sent as-is as
        // the "schedule" value.
        RadioButton radioButton = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());
        Log.v("vvss", "vvss==>>"+radioButton);
        String tag = radioButton.getTag().toString();
        params.put("schedule", tag);

        //time //order of array must be the same as below key
        View[] btn_timeArray = {
                findViewById(R.id.btn_1_1_1), findViewById(R.id.btn_1_1_2),
                findViewById(R.id.btn_1_2_1), findViewById(R.id.btn_1_2_2),
                findViewById(R.id.btn_1_3_1), findViewById(R.id.btn_1_3_2),

                findViewById(R.id.btn_2_1_1), findViewById(R.id.btn_2_1_2),
                findViewById(R.id.btn_2_2_1), findViewById(R.id.btn_2_2_2),
                findViewById(R.id.btn_2_3_1), findViewById(R.id.btn_2_3_2),

                findViewById(R.id.btn_3_1_1), findViewById(R.id.btn_3_1_2),
                findViewById(R.id.btn_3_2_1), findViewById(R.id.btn_3_2_2),
                findViewById(R.id.btn_3_3_1), findViewById(R.id.btn_3_3_2),

                findViewById(R.id.btn_4_1_1), findViewById(R.id.btn_4_1_2),
                findViewById(R.id.btn_4_2_1), findViewById(R.id.btn_4_2_2),
                findViewById(R.id.btn_4_3_1), findViewById(R.id.btn_4_3_2),

                findViewById(R.id.btn_5_1_1), findViewById(R.id.btn_5_1_2),
                findViewById(R.id.btn_5_2_1), findViewById(R.id.btn_5_2_2),
                findViewById(R.id.btn_5_3_1), findViewById(R.id.btn_5_3_2),

                findViewById(R.id.btn_6_1_1), findViewById(R.id.btn_6_1_2),
                findViewById(R.id.btn_6_2_1), findViewById(R.id.btn_6_2_2),
                findViewById(R.id.btn_6_3_1), findViewById(R.id.btn_6_3_2),

                findViewById(R.id.btn_7_1_1), findViewById(R.id.btn_7_1_2),
                findViewById(R.id.btn_7_2_1), findViewById(R.id.btn_7_2_2),
                findViewById(R.id.btn_7_3_1), findViewById(R.id.btn_7_3_2)};

        //order of array must be the same as above
        String[] keys = {
                "from_1_1","to_1_1",
                "from_1_2","to_1_2",
                "from_1_3","to_1_3",

                "from_2_1","to_2_1",
                "from_2_2","to_2_2",
                "from_2_3","to_2_3",

                "from_3_1","to_3_1",
                "from_3_2","to_3_2",
                "from_3_3","to_3_3",

                "from_4_1","to_4_1",
                "from_4_2","to_4_2",
                "from_4_3","to_4_3",

                "from_5_1","to_5_1",
                "from_5_2","to_5_2",
                "from_5_3","to_5_3",

                "from_6_1","to_6_1",
                "from_6_2","to_6_2",
                "from_6_3","to_6_3",

                "from_7_1","to_7_1",
                "from_7_2","to_7_2",
                "from_7_3","to_7_3"};

        // The index pairs each button with its key. For example, index 7 is btn_2_1_2, which is
        // sent as "to_2_1".
        for(int i = 0; i<btn_timeArray.length; i++){
            String time = ((Button)btn_timeArray[i]).getText().toString();
            params.put(keys[i], time);
        }

        ShangAPI.getInstance(context).updateScheduleTime(findViewById(R.id.pb_loading), params, this);

    }

    /**
     * Adds status_1 to status_7 from the tag of each day group's checked button, and returns the
     * same params object. Every day group needs a checked button; otherwise findViewById returns
     * null and reading its tag throws.
     */
    private RequestParams getRequestParams(RequestParams params){
        RadioGroup[] rg = {
                findViewById(R.id.rg_1),
                findViewById(R.id.rg_2),
                findViewById(R.id.rg_3),
                findViewById(R.id.rg_4),
                findViewById(R.id.rg_5),
                findViewById(R.id.rg_6),
                findViewById(R.id.rg_7)
        };

        //status
        for(int i = 0 ; i<rg.length;i++){
            RadioButton radioButton = (RadioButton) rg[i].findViewById(rg[i].getCheckedRadioButtonId());
            Log.v("vvss", "vvss==>>"+rg[i].getCheckedRadioButtonId());
            String tag = radioButton.getTag().toString();
            params.put("status_" + (i + 1), tag);
        }

        return params;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final String responseString, Object object) {
        // The dialog work is posted to the UI thread, whichever thread invokes the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    String result = obj.optString("result");
                    // Any result text containing "success" gets a dialog whose button finishes the
                    // activity. Other text is only shown. A response that is not JSON shows the
                    // exception text instead.
                    if(result.contains("success")){
                        Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), result, new Obj_Dialog.BtnOnclickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                    }else{
                        Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), result);
                    }

                }catch (Exception e){
                    Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), "throwable==> " + String.valueOf(e));
                }

            }
        });
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the raw response body together with the throwable, and the screen stays
                // open.
                Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), responseString + "\nThrowable==>" + String.valueOf(throwable));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
