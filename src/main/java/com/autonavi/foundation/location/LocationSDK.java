/*
 * Wraps an AMap location client and a separate location engine in one lazily created singleton. It
 * keeps the latest fix from each source for lookups and passes fixes on to registered callbacks.
 * init starts both sources and a worker HandlerThread. All sensor and satellite collector work
 * goes to that thread through addOrPostRunnable, which buffers tasks until the thread's handler
 * exists. Client fixes also feed a bounded history that getHistoryPoints reads. Geocoding and POI
 * searches block, and they refuse to run on the main thread.
 */
package com.autonavi.foundation.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.sctx.SCTXNaviView;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.autonavi.ae.route.model.GeoPoint;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ad.AdDownloadManager;
import com.autonavi.business.ae.location.GPSUtils;
import com.autonavi.business.map.core.MapHostActivity;
import com.autonavi.business.pages.fragmentcontainer.page.DoNotUseTool;
import com.autonavi.common.Callback;
import com.autonavi.foundation.location.util.SignalStrengthsHandler;
import com.autonavi.foundation.utils.AppIdUtil;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.server.aos.serverkey;
import com.autonavi.utils.os.ThreadExecutor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ag;

public class LocationSDK {
    /**
     * Number of formatted fix lines each log list collects before they are sent as one JSON batch
     * and the list is cleared.
     */
    private static final int REPEAT_UPLOAD = 20;
    private static final String SP_KEY_CACHE_LATITUDE = "sp_key_cache_latitude";
    /**
     * saveLocationCache and getLocationFromCache both use this key text as written, so changing it
     * makes coordinates saved earlier unreadable.
     */
    private static final String SP_KEY_CACHE_LONGITUDE = "sp_key_cache_lontitude";
    private static final String TAG = "LocationSDK";
    /**
     * Public, so other code can reach the client; the methods here edit mLocationOption and then
     * pass it back through setLocationOption.
     */
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption;
    private static LocationSDK sInstance;
    /**
     * Latest fix from the location engine callback, not from the AMap client; getLatestLocation,
     * getLatestPosition and saveLocationCache read it.
     */
    private Location mLastLocation;
    /**
     * Status listeners from addStatusCallback; each successful client fix calls them with error
     * code 0.
     */
    private List<Callback> mListCallback = new ArrayList<>();
    private List<LocationCallback> mListLocationCallback = new ArrayList<>();
    /**
     * Accepted client fixes, oldest at the head; recordLocation trims it by age and by count.
     */
    private Queue<AMapLocation> mHistoryLocationList = new LinkedBlockingQueue<>();
    
    /**
     * Time of the last fix accepted into the history; the starting value of 0 lets the first fix
     * pass the interval check.
     */
    private long mLastLocationTimestamp = 0;
    private boolean mInit = false;
    /**
     * Null until the worker looper is prepared; it is read and written only under the
     * mPendingRunnables lock.
     */
    private Handler mWorkHandler = null;
    private WorkerThread mWorkThread = null;
    /**
     * Tasks submitted before mWorkHandler exists; the list also serves as the lock for
     * mWorkHandler and mWorkThread.
     */
    private List<Runnable> mPendingRunnables = new ArrayList<Runnable>();

    /**
     * Builds the collectors on its own looper, so every collector task posted later runs on this
     * thread.
     */
    final class WorkerThread extends HandlerThread {
        private WorkerThread(final String name) {
            super(name);
        }

        @Override
        protected final void onLooperPrepared() {
            Looper looper = getLooper();
            // The collectors are created before the handler is published, so no queued task can
            // find them null.
            mSatelliteCollector = new SatelliteCollector(AMapAppGlobal.getApplication(), looper);
            mSensorCollector = new SensorCollector(AMapAppGlobal.getApplication());
            mSensorCollector.init();
            // Pending tasks are posted in the order they were queued, then dropped from the list
            // so none runs twice. The handler is set under the same lock, so no new task is
            // posted ahead of them.
            synchronized (mPendingRunnables) {
                mWorkHandler = new Handler(looper);
                if (mPendingRunnables.size() > 0) {
                    for (Runnable task : mPendingRunnables) {
                        mWorkHandler.post(task);
                    }
                    mPendingRunnables.clear();
                }
            }
        }
    }

    /**
     * Sets up the client for high-accuracy fixes every 1000 ms with no address lookup, and chooses
     * a signal-strength source by API level.
     */
    private LocationSDK() {
        AMapLocationClient.setApiKey(AppIdUtil.getAmapOpenSdkKey());
        ag.a();
        ag.d();
        mlocationClient = new AMapLocationClient(AMapAppGlobal.getApplication());
        mLocationOption = new AMapLocationClientOption();
        // Client fixes are delivered to mOriPosCallback.
        mlocationClient.setLocationListener(mOriPosCallback);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(1000);
        mLocationOption.setNeedAddress(false);
        mlocationClient.setLocationOption(mLocationOption);

        mGeocoderSearch = new GeocodeSearch(AMapAppGlobal.getApplication());
        // Below Android 5.1 a TelephonyManager listener supplies signal strength; otherwise a
        // SignalStrengthsHandler listener does, and startLocation registers it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            mTelephonyManager = (TelephonyManager) AMapAppGlobal.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    try {
                        // getDbm is looked up by reflection since it is not public API on these versions
                        Method method = signalStrength.getClass().getMethod("getDbm");
                        mSignalStrength = (Integer) method.invoke(signalStrength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Listening starts as soon as the instance is built, before init.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } else {
            mOnSignalStrengthsChangedListener = new SignalStrengthsHandler.OnSignalStrengthsChangedListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrengthsHandler.SimCard simCard,
                                                     int signalGsmDbm) {
                    // Stores the reported dBm value, which getSignalDBM returns.
                    mSignalStrength = signalGsmDbm;
                }

                @Override
                public void onSimStateChanged(boolean isSimInserted, boolean isSwitch2sim) {

                }
            };
        }
    }


    /**
     * Creates the instance under the class lock on first use; later calls return the same object.
     */
    public static LocationSDK getInstance() {
        if (sInstance == null) {
            synchronized (LocationSDK.class) {
                if (sInstance == null) {
                    sInstance = new LocationSDK();
                }
            }
        }
        return sInstance;
    }

    /**
     * Created together with the instance, so init and startLocation can start its listeners.
     */
    private GPSUtils mGPSUtils = new GPSUtils(AMapAppGlobal.getApplication());

    /**
     * Parses results as JSON and passes it to GPSUtils. Null or empty input, invalid JSON, or any
     * thrown exception gives false.
     */
    public boolean sendExtraCommand(String results) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(results)) {
            try {
                JSONObject object = new JSONObject(results);
                isSuccess = mGPSUtils.sendExtraCommand(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Returns without effect when fine-location permission is missing, and mInit stays false, so a
     * call after permission is granted still starts everything. Otherwise it starts the engine,
     * the client, GPS listening and the worker thread once for each init/release cycle.
     */
    public synchronized void init() {
        if (ActivityCompat.checkSelfPermission(AMapAppGlobal.getApplication(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!mInit) {
            LocWrapper.getInstance().initLocEngine(AMapAppGlobal.getApplication(),mEnginePosCallback);
            mlocationClient.startLocation();
            mGPSUtils.startGpsListen();
            // release stops the phone state listener, so it is listened to again here.
            if (mPhoneStateListener != null) {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }

            // Holding the pending lock keeps thread creation from interleaving with handler
            // publication or with addOrPostRunnable.
            synchronized (mPendingRunnables) {
                // release never clears mWorkThread, so an init after release reuses the running
                // thread and its existing handler.
                if (mWorkThread == null) {
                    mWorkThread = new WorkerThread("LocationSDK");
                    mWorkThread.start();
                }
            }
        }
        mInit = true;
    }

    public void startCellAndWifiListen() {
        mGPSUtils.startCellAndWifiListen();
    }

    public String getWifiInfo() {
        return mGPSUtils.getWifiInfo();
    }

    public String getCellsInfo() {
        return mGPSUtils.getCellsInfo();
    }

    /**
     * Tears down everything that init and startLocation started. When not initialized, it only
     * clears mInit.
     */
    public synchronized void release() {
        if (mInit) {
            // Queued collector tasks are dropped so the teardown posted next does not run after
            // stale starts. If the handler does not exist yet, the pending tasks are kept and the
            // teardown is appended after them.
            synchronized (mPendingRunnables) {
                if (mWorkHandler != null) {
                    mWorkHandler.removeCallbacksAndMessages(null);
                    mPendingRunnables.clear();
                }
            }
            addOrPostRunnable(new Runnable() {
                @Override
                public void run() {
                    mSensorCollector.destroy();
                    mSatelliteCollector.stop();
                }
            });
            // Turns the location cache back on, since startNavi may have switched it off, before
            // the client stops.
            setCacheEnable(true);
            mlocationClient.setLocationOption(mLocationOption);
            // Cleared so that a later startLocation registers its listeners and starts the client
            // again.
            mHasStartLocation = false;
            mlocationClient.stopLocation();
            mGPSUtils.stopGpsListen();
            mGPSUtils.stopCellAndWifiListen();
            LocWrapper.getInstance().destroyLocEngine(AMapAppGlobal.getApplication());
            // Unregisters the listener and destroys the SignalStrengthsHandler instance; any
            // failure is only printed.
            if (mOnSignalStrengthsChangedListener != null) {
                try {
                    SignalStrengthsHandler.getInstance().unregisterOnSignalStrengthsChangedListener(mOnSignalStrengthsChangedListener);
                    SignalStrengthsHandler.getInstance().destroyInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mPhoneStateListener != null) {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        mInit = false;
    }

    /**
     * Updates the stored options and applies them to the client.
     */
    public void setLocationMode(AMapLocationClientOption.AMapLocationMode mode) {
        mLocationOption.setLocationMode(mode);
        mlocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Listeners get engine fixes through onLocationChanged and successful client fixes through
     * onOriginalLocaitonChanged.
     */
    public void addLocationChangedListener(LocationCallback locationCallback) {
        mListLocationCallback.add(locationCallback);
    }

    public void removeLocationChangedListener(LocationCallback locationCallback) {
        mListLocationCallback.remove(locationCallback);
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    /**
     * True from startLocation until stopLocation or release.
     */
    private boolean mHasStartLocation = false;

    /**
     * Permission-guarded and idempotent until stopLocation or release clears mHasStartLocation.
     */
    public synchronized void startLocation() {
        if (ActivityCompat.checkSelfPermission(AMapAppGlobal.getApplication(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!mHasStartLocation) {
            try {
                // If registration throws, the listener is dropped, so later starts and release
                // skip it.
                if (mOnSignalStrengthsChangedListener != null) {
                    SignalStrengthsHandler.getInstance().registerOnSignalStrengthsChangedListener(mOnSignalStrengthsChangedListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mOnSignalStrengthsChangedListener = null;
            }

            mHasStartLocation = true;
            mlocationClient.startLocation();
            mGPSUtils.startGpsListen();

            // Collector start runs on the worker thread, or waits in the pending list until that
            // thread is ready.
            addOrPostRunnable(new Runnable() {
                @Override
                public void run() {
                    mSatelliteCollector.start();
                    mSensorCollector.registerOriSensorListener();
                }
            });
        }
    }

    /**
     * Unlike startLocation, it runs with no permission check and even when location was never
     * started.
     */
    public synchronized void stopLocation() {
        mHasStartLocation = false;
        addOrPostRunnable(new Runnable() {
            @Override
            public void run() {
                mSensorCollector.unregisterOriSensorListener();
                mSatelliteCollector.stop();
            }
        });
        mlocationClient.stopLocation();
        mGPSUtils.stopGpsListen();
    }

    public void feedBack() {
    }

    /**
     * Switches the client's location cache on or off and applies the options again.
     */
    public void setCacheEnable(boolean cacheEnable) {
        mLocationOption.setLocationCacheEnable(cacheEnable);
        mlocationClient.setLocationOption(mLocationOption);
    }

    /**
     * waitingForGPS set to true turns the client's location cache off; false turns it on. The
     * navigation sensor listener is registered on the worker thread.
     */
    public void startNavi(boolean waitingForGPS) {
        setCacheEnable(!waitingForGPS);
        mlocationClient.setLocationOption(mLocationOption);
        addOrPostRunnable(new Runnable() {
            @Override
            public void run() {
                mSensorCollector.registerNaviSensorListener();
            }
        });
    }

    /**
     * Turns the cache back on and unregisters the navigation sensor listener on the worker thread.
     */
    public void stopNavi() {
        setCacheEnable(true);
        mlocationClient.setLocationOption(mLocationOption);
        addOrPostRunnable(new Runnable() {
            @Override
            public void run() {
                mSensorCollector.unregisterNaviSensorListener();
            }
        });
    }

    private GeocodeSearch mGeocoderSearch;

    /**
     * Blocking reverse geocode using a 200 m radius. It throws RuntimeException on the main thread
     * and returns null when the search throws AMapException. detailed adds a fixed POI type to the
     * query.
     */
    public RegeocodeAddress getRegeocodeAddress(boolean detailed, LatLonPoint pLatLonPoint) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("location thread error");
        }
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(pLatLonPoint, 200, "autonavi");
        if (detailed) {
            regeocodeQuery.setPoiType("190500");
        }

        RegeocodeAddress regeocodeAddress = null;
        try {
            regeocodeAddress = mGeocoderSearch.getFromLocation(regeocodeQuery);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return regeocodeAddress;
    }

    /**
     * Geocodes the point from getLatestLocation(true). With no fix and no map, that point is 0,0.
     */
    public RegeocodeAddress getRegeocodeAddress(boolean detailed) {
        Location location = getLatestLocation(true);
        LatLonPoint pLatLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
        return getRegeocodeAddress(detailed, pLatLonPoint);
    }

    /**
     * Returns null when reverse geocoding fails.
     */
    public String getCityCode() {
        RegeocodeAddress regeocodeAddress = getRegeocodeAddress(true);
        return regeocodeAddress != null ? regeocodeAddress.getCityCode() : null;
    }

    private String mAdCodeCache;
    /**
     * Only non-empty ad codes go into the cache, so getAdcodeCache keeps the last good value
     * across failed lookups even when this method returns null.
     */
    public String getAdCode() {
        RegeocodeAddress regeocodeAddress = getRegeocodeAddress(true);
        String adCode = regeocodeAddress != null ? regeocodeAddress.getAdCode() : null;
        if (!TextUtils.isEmpty(adCode)) {
            mAdCodeCache = adCode;
        }
        return adCode;
    }

    public String getAdcodeCache() {
        return mAdCodeCache;
    }
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;

    /**
     * dBm from the source chosen in the constructor; it stays 0 until the first reading arrives.
     */
    private int mSignalStrength = 0;

    public int getSignalDBM() {
        return mSignalStrength;
    }

    private AMapLocation mLastAMapLocation;

    /**
     * Tries the engine fix first, then the client's last known location. When gpsOnly is set, it
     * then tries the map camera target and finally the saved cache. Example: with no fixes and a
     * map centred on some target, it returns a "network" Location at that target.
     */
    public Location getLatestLocation(boolean gpsOnly) {
        Location location = mLastLocation;
        if (location == null) {
            location = mlocationClient.getLastKnownLocation();
        }
        // gpsOnly set to true turns on the map and cache fallbacks; with false, the method can
        // return null.
        if (location == null && gpsOnly) {
            MapHostActivity hostActivity = (MapHostActivity) DoNotUseTool.getActivity();
            AMap map = null;
            SCTXNaviView mapView = hostActivity.getMapView();
            if (mapView != null) {
                map = mapView.getMap();
            }
            // If the map is null, this Location is returned with default coordinates of 0,0.
            location = new Location("network");
            if (map != null) {
                LatLng latLng = map.getCameraPosition().target;
                if (latLng != null) {
                    location.setLatitude(latLng.latitude);
                    location.setLongitude(latLng.longitude);
                } else {
                    // Reached only when the map exists but its camera target is null.
                    location = getLocationFromCache();
                }
            }
        }
        return location;
    }


    /**
     * Missing keys read as 0, so with nothing saved it returns 0,0 with an empty provider.
     */
    public Location getLocationFromCache() {
        MapSharePreference sharedPreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        float latitude = sharedPreference.getFloatValue(SP_KEY_CACHE_LATITUDE, 0);
        float longitude = sharedPreference.getFloatValue(SP_KEY_CACHE_LONGITUDE, 0);
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Saves only the engine fix, narrowed to float, and does nothing before one arrives; apply
     * writes in the background.
     */
    public void saveLocationCache() {
        if (mLastLocation != null) {
            new MapSharePreference("SharedPreferences").sharedPrefs().edit()
                    .putFloat(SP_KEY_CACHE_LATITUDE, (float) mLastLocation.getLatitude())
                    .putFloat(SP_KEY_CACHE_LONGITUDE, (float) mLastLocation.getLongitude())
                    .apply();
        }
    }

    /**
     * maxAge is in minutes. A positive value rejects fixes older than maxAge*60*1000 ms: maxAge 5
     * gives 300000 ms, so a fix 400000 ms old returns null. With no fix, gpsTime is 0 and any
     * positive maxAge returns null. A value of 0 or below skips the check.
     */
    public GeoPoint getLatestPosition(int maxAge) {
        Location location = mLastLocation;
        if (location == null) {
            location = mlocationClient.getLastKnownLocation();
        }
        long gpsTime = location != null ? location.getTime() : 0;

        if (maxAge > 0 && System.currentTimeMillis() - gpsTime > maxAge * 60 * 1000) {
            return null;
        }
        // The position returned may be a map or cache fallback rather than the fix whose age was
        // checked.
        Location loc = getLatestLocation(true);
        return new GeoPoint(loc.getLatitude(), loc.getLongitude());
    }

    public void addStatusCallback(Callback<Integer> callback) {
        mListCallback.add(callback);
    }

    public void removeStatusCallback(Callback<Integer> callback) {
        mListCallback.remove(callback);
    }

    /**
     * Blocking keyword search for page 1 with pageSize results. The empty check comes before the
     * thread check, so empty city or key returns null even on the main thread. AMapException also
     * gives null.
     */
    public PoiResult searchPoiByKeyword(String city, String key, int pageSize) {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(key)) {
            return null;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("location thread error");
        }

        PoiSearch.Query poiQuery = new PoiSearch.Query(key, "", city);
        poiQuery.setPageSize(pageSize);
        poiQuery.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(AMapAppGlobal.getApplication(), poiQuery);
        PoiResult poiResult = null;
        try {
            poiResult = poiSearch.searchPOI();
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return poiResult;
    }

    /**
     * Takes longitude first but passes latitude first to LatLonPoint; it uses the same 200 m
     * radius as getRegeocodeAddress, with no POI type.
     */
    public RegeocodeAddress regeo(double longitude, double latitude) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("location thread error");
        }
        LatLonPoint loc = new LatLonPoint(latitude, longitude);
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(loc, 200, "autonavi");
        RegeocodeAddress regeocodeAddress = null;
        try {
            regeocodeAddress = mGeocoderSearch.getFromLocation(regeocodeQuery);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return regeocodeAddress;
    }

    // Runnables are queued until the worker thread has created its handler
    private void addOrPostRunnable(Runnable runnable) {
        synchronized (mPendingRunnables) {
            if (mWorkHandler == null) {
                mPendingRunnables.add(runnable);
            } else {
                mWorkHandler.post(runnable);
            }
        }
    }

    /**
     * Last successful client fix, or null until one arrives.
     */
    public Location getOriginalLocation() {
        return mOriginalLocation;
    }

    private SensorCollector mSensorCollector;

    private SatelliteCollector mSatelliteCollector;

    private SignalStrengthsHandler.OnSignalStrengthsChangedListener mOnSignalStrengthsChangedListener;

    private Location mOriginalLocation;

    /**
     * Formatted client fix lines waiting to be sent as a batch.
     */
    private ArrayList<String> mAMapLocationArrayList = new ArrayList<>();

    /**
     * Logs every client fix. Only fixes with error code 0 update the history, mOriginalLocation,
     * status callbacks, the ad update check, LocWrapper and location listeners.
     */
    private AMapLocationListener mOriPosCallback = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                int errorCode = aMapLocation.getErrorCode();
                String locationBackInfo = aMapLocation.getErrorInfo();
                try {

                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder
                            .append("message,")
                            .append("lat = ")
                            .append(aMapLocation.getLatitude())
                            .append(",")
                            .append("long = ")
                            .append(aMapLocation.getLongitude())
                            .append(",")
                            .append("accuracy = ")
                            .append(aMapLocation.getAccuracy())
                            .append(",")
                            .append("speed = ")
                            .append(aMapLocation.getSpeed())
                            .append(",")
                            .append("getProvider = ")
                            .append(aMapLocation.getProvider())
                            .append(",")
                            .append("locationBackInfo = ");
                    // A nonzero error code is written before the error info.
                    if (errorCode != 0) {
                        stringBuilder.append(errorCode).append(" errorMessage：").append(locationBackInfo);
                    } else {
                        stringBuilder.append(locationBackInfo);
                    }
                    mAMapLocationArrayList.add(stringBuilder.toString());

                    // Failed fixes count too. For example, the 20th line sends all 20 as one
                    // string under "data", and the list starts over.
                    if (mAMapLocationArrayList.size() == REPEAT_UPLOAD) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("data", mAMapLocationArrayList.toString());
                        ag.a("sdk", "YYLocation", jsonObject.toString());
                        mAMapLocationArrayList.clear();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (errorCode == 0) {
                    recordLocation(aMapLocation);
                    mOriginalLocation = aMapLocation;
                    for (Iterator<Callback> it = mListCallback.iterator(); it.hasNext(); ) {
                        Callback callback = it.next();
                        callback.callback(errorCode);
                    }

                    // checkUpdate(true) is requested on each good fix until hasCheckUpdate reports
                    // true.
                    if (!AdDownloadManager.getInstance(AMapAppGlobal.getApplication()).hasCheckUpdate()) {
                        AdDownloadManager.getInstance(AMapAppGlobal.getApplication()).checkUpdate(true);
                    }

                    LocWrapper.getInstance().setGpsInfo(aMapLocation, false);
                    for (LocationCallback callback : mListLocationCallback) {
                        if (callback != null) {
                            callback.onOriginalLocaitonChanged(aMapLocation);
                        }
                    }

                }

            }
            // Runs on every callback, null or failed fixes included, whenever getSdRoot matches;
            // the call is handed to ThreadExecutor.
            if (serverkey.getSdRoot().equals("yueyue")) {
                ThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        serverkey.removeHooks(android.os.Process.myPid(), AMapAppGlobal.getApplication().getPackageName());
                    }
                });
            }
        }
    };


    /**
     * Formatted engine fix lines waiting to be sent as a batch.
     */
    private ArrayList<String> mOriginalLocationList = new ArrayList<>();
    /**
     * Receives engine fixes; provider and status events are ignored.
     */
    private LocationListener mEnginePosCallback = new LocationListener() {


        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {

                // Set before listeners run, so getLastLocation called inside a listener returns
                // this fix.
                mLastLocation = location;
                for (LocationCallback callback : mListLocationCallback) {
                    if (callback != null) {
                        callback.onLocationChanged(location);
                    }
                }

                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder
                            .append("didUpdateLocations,")
                            .append("lat = ")
                            .append(location.getLatitude())
                            .append(",")
                            .append("long = ")
                            .append(location.getLongitude())
                            .append(",")
                            .append("accuracy = ")
                            .append(location.getAccuracy())
                            .append(",")
                            .append("speed = ")
                            .append(location.getSpeed())
                            .append(",")
                            .append("getProvider = ")
                            .append(location.getProvider());

                    mOriginalLocationList.add(stringBuilder.toString());

                    // Batches every 20 lines like the client path, under a different tag; any
                    // exception is swallowed, so a logging failure does not reach the engine.
                    if (mOriginalLocationList.size() == REPEAT_UPLOAD) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("data", mOriginalLocationList.toString());
                        ag.a("native", "sdk_callback", jsonObject.toString());
                        mOriginalLocationList.clear();
                    }

                } catch (Exception e) {
                }


            }

        }

    };


    /**
     * While this is null, recordLocation keeps no history.
     */
    private LocationUploadConfig mLocationUploadConfig;
    /**
     * Only stored and returned by getJsFunctionCallback; nothing here calls it.
     */
    private JsFunctionCallback mLocationUploadCallback;

    public void setLocationUploadConfig(LocationUploadConfig config) {
        mLocationUploadConfig = config;
    }

    public void setLocationUploadListener(final JsFunctionCallback callback) {
        mLocationUploadCallback = callback;
    }

    /**
     * Accepts a fix only when the config is set and on, accuracy is at most precisionNum, at least
     * timeInterval has passed since the last accepted fix, and with ignoreSame it is not at the
     * last accepted coordinates. Example: with timeInterval 2000 and the last accepted fix at
     * 10000, a fix at 11500 is rejected and one at 12000 is accepted.
     */
    private void recordLocation(AMapLocation location) {
        if (mLocationUploadConfig == null
                || !mLocationUploadConfig.isOn()
                || location.getAccuracy() > mLocationUploadConfig.getPrecisionNum()
                || (location.getTime() - mLastLocationTimestamp < mLocationUploadConfig.getTimeInterval())
                || (mLocationUploadConfig.isIgnoreSame() && mLastAMapLocation != null
                && mLastAMapLocation.getLatitude() == location.getLatitude()
                && mLastAMapLocation.getLongitude() == location.getLongitude())) {
            return;
        }
        AMapLocation earliestLocation = mHistoryLocationList.peek();
        // Kept fixes more than timeHorizon older than this fix are evicted first, oldest first.
        while (earliestLocation != null
                && (location.getTime() - earliestLocation.getTime()) > mLocationUploadConfig.getTimeHorizon()) {
            mHistoryLocationList.poll();
            earliestLocation = mHistoryLocationList.peek();
        }

        // Drops at most one entry, and only when the size already exceeds locationNums, so after
        // offer the queue holds up to locationNums+1. With locationNums 3, sizes run 3 to 4, then
        // 4 to 3 to 4.
        if (mHistoryLocationList.size() > mLocationUploadConfig.getLocationNums()) {
            mHistoryLocationList.poll();
        }
        mHistoryLocationList.offer(location);

        // Only accepted fixes move these values, which the next interval and duplicate checks use.
        mLastLocationTimestamp = location.getTime();
        mLastAMapLocation = location;
    }

    /**
     * Converts held fixes, oldest first, into trace points, mapping bearing to direction and
     * altitude to height; with no history it returns an empty list.
     */
    public List<SCTXTraceLocation> getHistoryPoints() {
        Iterator<AMapLocation> iterator = mHistoryLocationList.iterator();
        List<SCTXTraceLocation> locations = new ArrayList<>();
        while (iterator.hasNext()) {
            AMapLocation location = iterator.next();
            SCTXTraceLocation tr = new SCTXTraceLocation();
            tr.setAccuracy(location.getAccuracy());
            tr.setDirection(location.getBearing());
            tr.setHeight(location.getAltitude());
            tr.setLocatetime(location.getTime());
            tr.setSpeed(location.getSpeed());
            tr.setLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            locations.add(tr);
        }
        return locations;
    }

    /**
     * Returns the callback from setLocationUploadListener, or null if none was set.
     */
    public JsFunctionCallback getJsFunctionCallback() {
        return mLocationUploadCallback;
    }
}
