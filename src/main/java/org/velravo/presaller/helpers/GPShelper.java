/*
 * Tracks the device location by registering a listener on each of the passive, GPS and network
 * providers, keeping the best fix seen and pushing every improvement to registered gpsListener
 * callbacks. start() requests updates every 5 seconds with no distance threshold, and stop()
 * removes them. All three listeners route fixes into _onLocationChanged, which compares each fix
 * with lastLocation through isBetterLocation before storing and broadcasting it. The static
 * getLastGPSdata picks the best cached fix without registering anything.
 */
package org.velravo.presaller.helpers;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class GPShelper {

	/**
	 * Used for system services, the secure-settings lookup and the permission checks, and held for
	 * the helper's lifetime.
	 */
	private Context context;
	LocationManager locationManager;
	LocationListener llNetwork ;
	LocationListener llGPS ;
	LocationListener llPassive ;
	final Handler handler = new Handler();
	/**
	 * Set true only at the end of a start() that passed the permission check, and false only at
	 * the end of a stop() that did the same.
	 */
	public boolean isActive=false;
	/**
	 * Records whether the GPS provider was listed as allowed when start() ran; stop() uses it to
	 * decide whether to send the toggle broadcast.
	 */
	boolean isDeviceEnabled=false;
	/**
	 * Best fix so far; null until the first callback, which isBetterLocation then always accepts.
	 */
	Location lastLocation;
	
	public  GPShelper(Context context_){
		context=context_;
	    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    // Each of the three listeners forwards every callback to the same underscore methods, so
	    // fixes from any provider meet in _onLocationChanged.
	    llNetwork = new LocationListener() {
            public void onStatusChanged(String provider, int status, Bundle extras) {
            	_onStatusChanged(provider,status,extras);
                }
            public void onProviderEnabled(String provider) {
            	_onProviderEnabled(provider);
            }
            public void onProviderDisabled(String provider) {
            	_onProviderDisabled(provider);
            }
            public void onLocationChanged(Location location) {
            	_onLocationChanged(location);
                }
            };
	    llGPS = new LocationListener() {
            public void onStatusChanged(String provider, int status, Bundle extras) {
            	_onStatusChanged(provider,status,extras);
                }
            public void onProviderEnabled(String provider) {
            	_onProviderEnabled(provider);
            }
            public void onProviderDisabled(String provider) {
            	_onProviderDisabled(provider);
            }
            public void onLocationChanged(Location location) {
            	_onLocationChanged(location);
                }
            };
	    llPassive = new LocationListener() {
	        public void onStatusChanged(String provider, int status, Bundle extras) {
            	_onStatusChanged(provider,status,extras);
	            }
	        public void onProviderEnabled(String provider) {
            	_onProviderEnabled(provider);
	        }
	        public void onProviderDisabled(String provider) {
            	_onProviderDisabled(provider);
	        }
	        public void onLocationChanged(Location location) {
            	_onLocationChanged(location);
	            }
	        };
	}

    /**
     * Empty hook; the listeners call it and the two below for provider disable, enable and status
     * events.
     */
    public void _onProviderDisabled(String provider) {
		
	}

	public void _onProviderEnabled(String provider) {
	
		
	}

	public void _onStatusChanged(String provider, int status, Bundle extras) {
	
		
	}
	// Типичный алгоритм
	protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
	    // Ranks a candidate fix first by age within a one-minute window, then by accuracy and
	    // provider.
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        return true;
	    }

	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    // ONE_MINUTE is 60000 ms. A fix 90000 ms newer wins outright, one 90000 ms older loses
	    // outright, and one within ±60000 ms falls through to the accuracy checks.
	    boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
	    boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
	    boolean isNewer = timeDelta > 0;

	    // Если пришло обновление новее чем на минуту, нужно использовать его
	    // Если пришло обновление старше чем на минуту, нужно отвергнуть его
	    if (isSignificantlyNewer) {
	        return true;
	    } else if (isSignificantlyOlder) {
	        return false;
	    }

	    // Проверим насколько точные данные
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    // Being more than 200 m worse counts as significant whatever the provider.
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Примем решение на основе предыдущих
	    boolean isFromSameProvider = isSameProvider(location.getProvider(),
	            currentBestLocation.getProvider());

	    // Определим лучший ответ
	    if (isMoreAccurate) {
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        return true;
	    }
	    // A fix that is 10 s newer but 50 m worse passes the third test only if it comes from the
	    // same provider; from another provider it ends here.
	    return false;
	}

	/** Проверяет, одинаковые ли два провайдера */
	private static boolean isSameProvider(String provider1, String provider2) {
	    // Null-safe equality: two null providers count as the same.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}

	
	/**
	 * this method returns the best of the last known locations of the passive, network and gps providers
	 * @param context
	 * @return Location object
	 */
	public static Location getLastGPSdata(Context context)  
	{
		// A null context yields null instead of throwing.
		if (context==null) return null;
		
	    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// On API 23 and above, lacking both location permissions also yields null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
			context.checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			context.checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		// The passive fix is the starting best and may be null, in which case the first non-null
		// network or GPS fix is taken. GPS is compared last, against whichever of passive or
		// network won.
		Location locationBest = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
	    Location locationNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    Location locationGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    if (locationNetwork!=null && isBetterLocation(locationNetwork, locationBest)) locationBest=locationNetwork;
	    if (locationGPS!=null && isBetterLocation(locationGPS, locationBest)) locationBest=locationGPS;
	    return locationBest;
	}
	
	
    /**
     * Threshold in milliseconds for the age checks in isBetterLocation, compared with differences
     * of Location.getTime() values.
     */
    private static final long ONE_MINUTE = 1000 * 60;




	
    /**
     * Reads the secure setting that lists the allowed providers and looks for the GPS provider
     * name in it.
     */
    private boolean getGPSStatus() {
        String allowedLocationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return allowedLocationProviders.contains(LocationManager.GPS_PROVIDER);
    }
    /**
     * Sends the broadcast to the system settings widget provider only when "gps" is absent from
     * the allowed providers; turnGPSOff sends the same broadcast only when it is present.
     */
    private void turnGPSOn() {
        String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!provider.contains("gps")) { //if gps is disabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            context.sendBroadcast(poke);
        }
    }

    private void turnGPSOff() {
        String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider.contains("gps")) { //if gps is enabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            context.sendBroadcast(poke);
        }
    }
	
	public void start() {
		// The GPS state is recorded before any toggle, so stop() knows whether start() tried to
		// switch it on.
		isDeviceEnabled=getGPSStatus();
		if (!isDeviceEnabled) turnGPSOn();
		// Without either location permission on API 23 and above, the method returns before
		// registering and leaves isActive unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
			context.checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			context.checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Each provider is requested in its own try, so a provider that throws does not stop the
		// others from registering.
		try {
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 5000, 0, llPassive);
		}
		catch (Exception e)
		{}
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, llGPS);
		}
		catch (Exception e)
		{}
		try {	
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, llNetwork);
		}
		catch (Exception e)
		{}
		isActive=true;
	}

	public void stop() {
		// The toggle is sent only when GPS was off at start(), so a GPS the user had switched on
		// is left on.
		if (!isDeviceEnabled) turnGPSOff();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
			context.checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			context.checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
        // Each removal has its own try, so one failure does not leave the remaining listeners
        // registered.
        try {	
        	locationManager.removeUpdates(llNetwork);
        }
        catch(Exception e)
        {}
        try {	
        	locationManager.removeUpdates(llPassive);
        }
        catch(Exception e)
        {}
        
        try {	
        	locationManager.removeUpdates(llGPS);
        }
        catch (Exception e)
        {}
        
        isActive=false;
	}
	// интерфейс для обработки события gps
    public static interface gpsListener {
        public void newGpsData(Location newGps);
    }
	    
	    //обработчик событий изменения местоположения
	public void _onLocationChanged(Location newLocation) {
		// Only improvements replace lastLocation and reach listeners; worse or stale fixes are
		// dropped without notice.
		if (isBetterLocation(newLocation, lastLocation)) { 
			lastLocation=newLocation;
			eventNewLocation(lastLocation);
		}
	}
	    
	 // списочек слушателей события
	 private List<gpsListener> listeners = new ArrayList<gpsListener>();

	 // добавление слушателя
	 public void addListener(gpsListener toAdd) {
		// Duplicates are allowed, so a listener added twice is notified twice per fix;
		// removeListener deletes one occurrence.
		listeners.add(toAdd);
	 }

	 public void removeListener(gpsListener toRemove) {
		listeners.remove(toRemove);
	}

	 // оповещение слушателей о новом местоположении
	 public void eventNewLocation(Location newLocation) {
		// A listener that adds or removes listeners from inside newGpsData makes this for-each
		// throw ConcurrentModificationException.
		for (gpsListener s : listeners)
			s.newGpsData(newLocation);
	 }
}
