package com.gardarel.celltracker;
import a.d.a.e;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.MacAddress;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.rtt.RangingResult;
import android.net.wifi.rtt.RangingResultCallback;
import android.net.wifi.rtt.WifiRttManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CellTracker extends e implements com.google.android.gms.maps.e
{
	private float batteryTemperature;
	private static boolean enabled = false;
	static boolean debug = false;

//--------------------------------------------------------------------------------------------------

	private final static String statusMessages[] =
		{ "OK", "NOT FOUND", "ERROR", "SEARCHING", "TIMEOUT", "MALFORMED", "PROTOCOL", "EOF", "I/O EXP", "IDLE",
		"LTE  N/A", "KEY INVALID", "DAILY LIMIT EXCEEDED", "USER RATE LIMIT EXCEEDED" };

	private final static String sideLabels[] = { "R", " ", "L" };
	private boolean tracking = true,  cellUpdateEnabled, airplaneMode;
	private int batteryPlugged;
	int backoffMs;
	/**
	 * Seconds to wait between Wi-Fi scans. It is static and is changed both by ranging failures
	 * and by scan broadcasts.
	 */
	private static int sampleLimit = 20;
	int extraDelaySec = 0;
	private int rssi, cellDbm, cqi, baseTak, areaCode;
	private String bandText, cachedLabel;
	private TextView mTextMsg;
	private int batteryPercent, batteryEntries;
	private float accuracyMeters2;
	private File mLogFile;
	private ActionBar actionBar;
	int cellRecordCount;
	private int cellInfoCount, cellCallTime, mobileCountryCode;
	private long startTime;
	private Handler handler;
	private Method getLteMethod, getGsmMethod, getWcdmaMethod, getCdmaMethod;
	com.google.android.gms.maps.model.f mapMarker;
	com.google.android.gms.maps.model.e mapCircle;
	com.google.android.gms.maps.model.f towerMarker;
	boolean running;

//--------------------------------------------------------------------------------------------------

	@TargetApi(28)
	private final Runnable pollRunnable2;

	private static double latitude = 0;
	private static WifiRttManager wifiRttManager = null;

	/**
	 * Stays -1 until a base station file has been loaded.
	 */
	private static int baseStationCount=-1;
	private static antenna.BaseStationTable  baseStationTable = null;

//--------------------------------------------------------------------------------------------------

	@TargetApi(Build.VERSION_CODES.P)
	public class RangingCallback extends RangingResultCallback
	{
		@Override
		public void onRangingFailure(int code)
		{
			// wait longer before the next scan
			if(sampleLimit < 100) sampleLimit = 2+sampleLimit*5/4;
			String f = code == RangingResultCallback.STATUS_CODE_FAIL ? "failure" :
				(code == RangingResultCallback.STATUS_CODE_FAIL_RTT_NOT_AVAILABLE ? "not available" : "unkown failure: "+code);
			Log.e("RangingFailure", f);
			String text = bandText+" RTT "+f;
			mTextMsg.setText(text);

			if(tracking)
				writeCellString("// RangingFailure RTT "+f+" "+sampleLimit+" sec \n");
		}

		@Override
		public void onRangingResults(List<RangingResult> l)
		{
			// smc starts at the largest int, so the first successful distance always replaces it.
			// lmr stays null when no result succeeds.
			int	smc = Integer.MAX_VALUE, cnt=0, mcnt=0;
			RangingResult lmr=null;
			// An empty result list returns without touching the status line, the wait time or
			// backoffMs.
			if(l.size() == 0)
				return;
			List<MacAddress> sminMacs = new ArrayList<MacAddress>();
			for(RangingResult r : l)
			{
				StringBuilder sb = new StringBuilder(256);
				int status = r.getStatus();

				MacAddress mac = r.getMacAddress();
				PeerHandle handle = r.getPeerHandle();
				if(mac != null)
				{
					sminMacs.add(mac);
					mcnt++;
				}
				if(mac != null)
					sb.append(mac);
				else if(handle != null)
					sb.append(handle);

				if (status == RangingResult.STATUS_SUCCESS)
				{
					cnt++;
					int rssi = r.getRssi();
					int numAttemptedMeasurements = r.getNumAttemptedMeasurements();
					int numSuccessfulMeasurements = r.getNumSuccessfulMeasurements();
					int distanceMm = r.getDistanceMm();
					int distanceStdDevMm = r.getDistanceStdDevMm();
					long timeStamp = r.getRangingTimestampMillis();
					// ranging timestamp counts from boot; shift it to wall clock time
					long wallTime = timeStamp + System.currentTimeMillis() - SystemClock.elapsedRealtime();
					if(distanceMm < smc)
					{
						smc = distanceMm;
						lmr = r;
					}

					sb.append(" rssi ");
					sb.append(rssi);
					sb.append(" dis "); sb.append(distanceMm);
					sb.append(" stdev "); sb.append(distanceStdDevMm);
					sb.append(" trials "); sb.append(numSuccessfulMeasurements); sb.append("/"); sb.append(numAttemptedMeasurements);
					sb.append(" time "); sb.append(formatDateTime(wallTime));
					Log.e("RangingResult", sb.toString());
					if(tracking)
						writeCellString("// RangingResult "+sb.toString()+ "\n");

					// A reflection failure is only logged, so the other results in the list are
					// still handled.
					try
					{
						if(getWcdmaMethod != null)
						{
							Object loc = getWcdmaMethod.invoke(r);
							if(loc != null)
								Log.e("RangingResult", "ResponderLocation "+loc);
						}
					}
					catch(Exception ex)
					{
						Log.e("RangingResult", "Exception ResponderLocation "+ex);
					}
				}
			}
			// Only results with a MAC address are looked up; peer handles are left out. backoffMs
			// is passed before it is incremented, so the first call gets its current value.
			if(mcnt > 0) lookupMacVendors(sminMacs, backoffMs++);

			// The status line shows only the nearest successful responder, the one with the
			// smallest distanceMm.
			if(cnt > 0 && lmr != null)
			{
				StringBuilder sb = new StringBuilder(256);
				MacAddress mac = lmr.getMacAddress();
				PeerHandle handle = lmr.getPeerHandle();
				if(mac != null)
					sb.append(mac);
				else if(handle != null)
					sb.append(handle);
				int rssi = lmr.getRssi();
				sb.append(" rssi ");
				sb.append(rssi);
				int distanceMm =lmr.getDistanceMm();
				int distanceStdDevMm = lmr.getDistanceStdDevMm();
				sb.append(" dis "); sb.append(distanceMm); sb.append(" stdev "); sb.append(distanceStdDevMm);
				postStatusText(sb.toString());
			}
			else
				Log.e("RangingResult", "No 802.11mc responders");
		}
	}

//--------------------------------------------------------------------------------------------------

	public class StateReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String s = intent.getAction();
			if(s == null) return;
			// The trimmed name is used only for the airplane toast; the switch still matches the
			// full action string.
			final String action = CellTracker.trimActionName(s);

			switch(s)
			{
				case "android.location.PROVIDERS_CHANGED":
					if(debug)
						Log.e("onReceive", "PROVIDERS_CHANGED_ACTION "+s);
					break;

				case "android.location.MODE_CHANGED":
					if(debug)
						Log.e("onReceive", "MODE_CHANGED_ACTION "+s);
					break;

				// Plug state is read from ACTION_BATTERY_CHANGED instead, so these are ignored
				// here.
				case Intent.ACTION_POWER_CONNECTED:
				case Intent.ACTION_POWER_DISCONNECTED:
					break;

				// Listeners are restarted once the system reports the battery is no longer low.
				case Intent.ACTION_BATTERY_OKAY:
					showToast("Battery OKAY", Toast.LENGTH_LONG, 0);
					startListeners();
					break;

				case Intent.ACTION_BATTERY_CHANGED:
					int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
					batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
					// With level 45 and scale 50 this gives 90%. With no scale, level is used as a
					// percent, and anything outside 0..100 becomes 50.
					if(scale > 0)
						batteryPercent = (level * 100) / scale;
					else
						batteryPercent = level >= 0 && level <= 100 ? level : 50;
					int voltageMilliVolts = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
					// Voltage arrives in millivolts, so 3850 gives 3.85 V in accuracyMeters2. The
					// same local then carries temperature in tenths of a degree, so 312 gives 31.2
					// C.
					accuracyMeters2 = (float) voltageMilliVolts/(float) 1000;
					voltageMilliVolts = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
					batteryTemperature = (float) voltageMilliVolts/(float) 10;
					updateBatteryLine();

					// The low, overheat and hot checks are independent. One broadcast can meet
					// more than one, and each met check calls stopListeners and exitApp.
					if(batteryPercent <= 9)
					{
						stopListeners();
						String msg = "Battery low ("+batteryPercent+"% "+accuracyMeters2+" V)";
						showToast(msg, Toast.LENGTH_LONG, 0);
						exitApp(msg, UpdateReason.BLOW);
					}

					if(health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
					{
						stopListeners();
						String msg = "Battery overheat ("+batteryTemperature+" C)";
						showToast(msg, Toast.LENGTH_LONG, 0);
						exitApp(msg, UpdateReason.THIGH);
					}
					if(batteryTemperature >= 55f)
					{
						stopListeners();
						String msg = "Battery too hot ("+batteryTemperature+" C)";
						showToast(msg, Toast.LENGTH_LONG, 0);
						exitApp(msg, UpdateReason.THIGH);
					}
					break;

				case Intent.ACTION_BATTERY_LOW:
					stopListeners();
					showToast("Battery low", Toast.LENGTH_LONG, 0);
					exitApp("Battery low", UpdateReason.VLOW);
					break;

				case Intent.ACTION_AIRPLANE_MODE_CHANGED:
					airplaneMode = intent.getBooleanExtra("state", false);
					Log.e("onReceive", "ACTION_AIRPLANE_MODE_CHANGED "+airplaneMode);
					String msg = action+" "+(airplaneMode ? "ON" : "OFF");
					showToast(msg, Toast.LENGTH_LONG, 1);
					if(debug) Log.i("onReceive", msg);
					resetCellState();
					logPhoneState();
					getPhoneInfo();
					refreshDisplay(true);
					if(simOperatorChanged())
						updateBatteryLine();
					break;

				case WifiRttManager.ACTION_WIFI_RTT_STATE_CHANGED:
					// While disabled, RTT and scan broadcasts are dropped, and no new poll is
					// scheduled.
					if(!enabled) return;
					if(android.os.Build.VERSION.SDK_INT >= 28)
					{
						if(wifiRttManager != null)
						{
							if(wifiRttManager.isAvailable())
							{
								if(debug)
									Log.e("onReceive", "WIFI_RTT_STATE_CHANGED available");
								setBandText("WIFI_RTT_STATE_CHANGEDavailable", true);
							}
							else
							{
								if(debug)
									Log.e("onReceive", "WIFI_RTT_STATE_CHANGED not available");
								setBandText("WIFI_RTT_STATE_CHANGED not available", true);
							}
						}
					}
					else
					{
						if(debug)
							Log.e("onReceive", "WIFI_RTT_STATE_CHANGED");
						setBandText("WIFI_RTT_STATE_CHANGED", true);
					}
					break;

				case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
					if(!enabled) return;
					Bundle extras = intent.getExtras();
					boolean updated = true;
					if(extras != null)
					{
						// A missing "resultsUpdated" extra counts as updated.
						Object o = extras.get("resultsUpdated");
						if(o != null)
							updated = (Boolean) o;
					}
					if(debug)
					{
						if(updated)
							Log.w("onReceive", "SCAN_RESULTS_AVAILABLE_ACTION updated");
						else
							Log.e("onReceive", "SCAN_RESULTS_AVAILABLE_ACTION not updated");
					}
					if(updated)
					{
						setBandText("", false);
						analyzeWiFiScanResults(true);
						// Fresh results shorten the wait by one second per scan, never below 10.
						// Stale results grow it by the same 5/4 rule used on ranging failure.
						if(sampleLimit > 10) sampleLimit--;
					}
					else
					{
						if(enabled && sampleLimit < 100)
						{
							sampleLimit = 2+sampleLimit*5/4;
							Log.e("onReceive", "mWifiWaitSec "+sampleLimit+" (not updated)");
						}
						String text = bandText+" (not updated) "+sampleLimit+" sec";
						mTextMsg.setText(text);
					}

					if(enabled)
					{
						// Removing first keeps at most one pending poll. The delay is in
						// milliseconds, so with 20 sec and no extra delay it posts 20000 ms ahead.
						handler.removeCallbacks(pollRunnable2);
						handler.postDelayed(pollRunnable2, (sampleLimit+extraDelaySec)*1000);
					}
					break;

				default:
					Log.e("onReceive", "Unknown broadcast action (" + s+")");
					break;
			}
		}
	}

//--------------------------------------------------------------------------------------------------

	public static class BaseFileLoadTask extends AsyncTask<String, Void, Void>
	{
		protected Void doInBackground(String... baseFileNames)
		{
			for(String baseFileName : baseFileNames)
			{
				if(debug) Log.v("doMapLoadBackground", "Starting: baseFileName "+baseFileName+" ("+baseStationCount+")");
				// Each file replaces the table, so after several names only the last file's table
				// and count remain.
				baseStationTable = new antenna.BaseStationTable(baseFileName);
				baseStationTable.loadFile(baseFileName);
				baseStationCount = baseStationTable.getCount();
				if(baseStationCount > 0)
					Log.v("doMapLoadBackground", "Made table of "+baseStationCount+" base station antennas");
				else
					Log.v("doMapLoadBackground", "No base station table");
			}
			return null;
		}
	}

//--------------------------------------------------------------------------------------------------

	public static class PingTask extends AsyncTask<String, Void, Void>
	{
		protected Void doInBackground(String... hosts)
		{
			// Tags sockets opened on this thread so their traffic is counted under tag 1.
			TrafficStats.setThreadStatsTag(1);
			for(String s : hosts)
			{
				// The connection is disconnected after each host, even when the request throws.
				HttpURLConnection _connection = null;
				try
				{
					URL url = new URL(s);
					_connection = (HttpURLConnection) url.openConnection();
					// HEAD returns the status line and headers without a body. The Location header
					// shows where a redirect points.
					_connection.setRequestMethod("HEAD");
					int responseCode  = _connection.getResponseCode();
					String responseMsg = _connection.getResponseMessage();
					String hdr = _connection.getHeaderField("Location");

					if(debug)
						Log.w("doPingBackground", s+" "+responseCode+" "+responseMsg+ " "+hdr);
				}
				catch (MalformedURLException ex)
				{
					Log.e("doPingBackground", "MalformedURLException "+ex);
				}
				catch (ProtocolException ex)	{ Log.e("doPingBackground", "ProtocolException "+ex);	}
				catch (IOException ex)			{ Log.e("doPingBackground", "IOException "+ex);	}
				finally  { if(_connection != null) _connection.disconnect(); }
			}
			return null;
		}
	}
}
