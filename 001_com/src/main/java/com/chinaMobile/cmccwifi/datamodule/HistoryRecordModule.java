/*
 * One usage-history entry kept as raw strings, with three display formatters. The start time is
 * reshaped to month, day, hour and minute, a count of seconds becomes an elapsed time, and a
 * kilobyte amount is scaled to MB or GB. Each formatter returns an empty string when its source
 * field is null or empty.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.annotation.SuppressLint;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryRecordModule
{
    private String StartTime = "";
    private String StopTime = "";
    private String ResUsage = "0";
    private String TotalFlow = "0";
    private String PkgType = "";
    private String AuthenType = "";
    public String getStartTime() {
        return StartTime;
    }
    public void setStartTime(String startTime) {
        StartTime = startTime;
    }
    public String getStopTime() {
        return StopTime;
    }
    public void setStopTime(String stopTime) {
        StopTime = stopTime;
    }
    public String getResUsage() {
        return ResUsage;
    }
    public void setResUsage(String resUsage) {
        ResUsage = resUsage;
    }
    public String getTotalFlow() {
        return TotalFlow;
    }
    public void setTotalFlow(String totalFlow) {
        TotalFlow = totalFlow;
    }
    public String getPkgType() {
        return PkgType;
    }
    public void setPkgType(String pkgType) {
        PkgType = pkgType;
    }
    public String getAuthenType() {
        return AuthenType;
    }
    public void setAuthenType(String authenType) {
        AuthenType = authenType;
    }
    @SuppressLint("SimpleDateFormat")
    public String getLoginTime()
    {
        String time = "";
        if ((StartTime != null) && (StartTime.length() > 0))
        {
            try
            {
            	SimpleDateFormat simpleDF = null;
            	// The input pattern follows a global preference flag read on every call, so the
            	// shared app and its manager must already be set up. With the flag set, StartTime
            	// uses dashes and colons; otherwise it is bare digit groups split by a space.
            	if(CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface){
            		simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	}else{
            		simpleDF = new SimpleDateFormat("yyyyMMdd HHmmss");
            	}
            	Date date = simpleDF.parse(StartTime);
            	// Reformatting drops the year and the seconds.
            	simpleDF = new SimpleDateFormat("MM-dd HH:mm");
                time = simpleDF.format(date);
            }
            catch (ParseException e)
            {
                // On a parse failure the method still returns the empty string set above.
                e.printStackTrace();
            }
        }
        return time;
    }
    public String getTimeOnline()
    {
        String time = "";
        if ((ResUsage != null) && (ResUsage.length() > 0))
        {
            long seconds = 0;
            try
            {
                // A value that is not a whole number leaves seconds at 0, so the result formats
                // zero time instead of being empty; the count is multiplied by 1000 below because
                // the helper takes milliseconds.
                seconds = Long.parseLong(ResUsage);
            }
            catch (Exception e)
            {
            }
            time = CmccWifiUtils.formatElapsedTime(seconds * 1000);
        }
        return time;
    }

    public String getTrafficUsage()
    {
        String value = "";
        if ((TotalFlow != null) && (TotalFlow.length() > 0))
        {
            double totalKb = 0;
            try
            {
                // Read as kilobytes; an unparsable value counts as 0 and yields "0KB".
                totalKb = Double.parseDouble(TotalFlow);
            }
            catch (Exception e)
            {
            }
            DecimalFormat decimalFormat = new DecimalFormat("######.##");
            // Both bounds are strict, so exactly 1024 prints "1024KB" and 1048576 prints "1024MB".
            // For example, 1536 becomes 1.5 and prints "1.5MB".
            if (totalKb > 1024 * 1024)
            {
                value = decimalFormat.format(totalKb / 1024 / 1024) + "GB";
            }
            else if (totalKb > 1024)
            {
                value = decimalFormat.format(totalKb / 1024) + "MB";
            }
            else
            {
                value = decimalFormat.format(totalKb) + "KB";
            }
        }
        return value;
    }
}
