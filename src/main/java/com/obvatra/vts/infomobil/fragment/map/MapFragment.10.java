/*
 * Drives the map screen: it wires the filter, location and focus buttons, switches the search
 * result panels on and off, and hands search submissions to onTextChange. Filtering runs through a
 * bottom-sheet dialog. When it is dismissed, the chosen group key and status code are compared
 * with the shared Config values. If either changed, the fragment clears the mobile marker list,
 * shows a loading dialog, fetches that group's mobiles in the background, rebuilds clustering and
 * icons, and fits the camera to the new markers. Much of the state (filter, focus flag, active
 * mobile, default bounds) lives in static Config fields shared with other screens.
 */
package com.obvatra.vts.infomobil.fragment.map;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.AddressSearchAdapter;
import com.obvatra.vts.infomobil.adapter.LastMobileAdapter;
import com.obvatra.vts.infomobil.adapter.LastPointAdapter;
import com.obvatra.vts.infomobil.adapter.MobileSearchAdapter;
import com.obvatra.vts.infomobil.adapter.PointSearchAdapter;
import com.obvatra.vts.infomobil.dialog.LoadingDialog;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.mobiles.FilterMobilesView;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.model.SingleMobile;
import com.obvatra.vts.infomobil.model.TripSummaryInfo;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchGroupMobilesAccordingToStatusTask;
import com.obvatra.vts.infomobil.task.FetchSingleMobileTask;
import com.obvatra.vts.infomobil.task.MapIconsTask;
import com.obvatra.vts.infomobil.util.Config;
import java.util.List;

/**
 * By implementing these listener interfaces, the fragment itself receives marker, cluster,
 * map-ready, connection and search-text callbacks, so all of them share the fields below.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback,
        SearchView.OnQueryTextListener,
        ClusterManager.OnClusterClickListener<Mobile>,
        ClusterManager.OnClusterItemClickListener<Mobile>{


  /**
   * Static, so every instance of the fragment shares these five slots, and they outlive any single
   * view.
   */
  private static BitmapDescriptor[] mobileIcons = new BitmapDescriptor[5];

  private FrameLayout frameMap;
  private GoogleMap googleMap;

  private com.obvatra.vts.infomobil.util.SearchView mapSearch;
  private List<String> lastAddressesLoc;


  private FrameLayout mobilesFrame;
  private NestedScrollView lasts;
  private MobileSearchAdapter mobileSearchAdapter;
  private LastMobileAdapter lastMobileAdapter;
  private List<String> lastMobiles;
  private Switch mobileTagSwitch;

  private FrameLayout pointsFrame;
  private PointSearchAdapter pointSearchAdapter;
  private LastPointAdapter lastPointAdapter;
  private List<String> lastPoints;
  private Switch pointsSwitch;

  private FrameLayout addressesFrame;
  private NestedScrollView relateds;
  private AddressSearchAdapter addressSearchAdapter;

  private ImageButton bottomSheetButton;
  private BottomSheetBehavior mapSheetBehavior;
  private boolean mapBottomSheetOpen;

  private SingleMobile singleMobile;

  private CoordinatorLayout frameSearch;

  private ImageButton cancelButton;
  private AppCompatImageButton searchCloseBtn;

  private ImageButton refreshButton;

  private ImageButton filterMobilesBtn;

  private ImageButton focusButton;

  private ImageButton locationButton;
  private Location location;

  private String query;
  private Boolean closeFrameSearch;

  private TripSummaryInfo tripSummaryInfo;
  private LatLng startPosition, endPosition, newPosition;
  private double latitudeF,
          longitudeF;
  private int index;

  private ValueAnimator valueAnimator;
  private ValueAnimator valueAnimator2;
  private float animatedFraction;
  private double animatedLat, animatedLng;

  private boolean refresh;
  private CountDownTimer refreshTimer;

  private List<Marker> mobileMarkersList;
  private List<Marker> pointMarkersList;

  private Marker currentMarker, pointMarker, locMarker;
  private CameraPosition cameraPositionMobile;

  private GroundOverlay circle;


  private CountDownTimer addressSearchDownTimer;

  private MapIconsTask mapIconsTask = null;

  /**
   * Starts at 0, which getIconDrawable maps to the default icon_car_active_01.
   */
  private int currentGreenMarkerResourceIndex = 0;

  private Bitmap bitmap;

  private FetchSingleMobileTask fetchSingleMobileTask;

  private LoadingDialog loadingDialog;

  private ClusterManager<Mobile> clusterManager;




  public static MapFragment newInstance() {
    return new MapFragment();
  }

  /**
   * Maps an index to one of eight car icons. Indices 1 to 7 select icons _02 to _08, and any other
   * value, including 0 and negatives, falls to _01. For example, index 3 returns
   * icon_car_active_04.
   */
  private int getIconDrawable(int index) {
    switch (index) {
      case 1:
        return R.drawable.icon_car_active_02;
      case 2:
        return R.drawable.icon_car_active_03;
      case 3:
        return R.drawable.icon_car_active_04;
      case 4:
        return R.drawable.icon_car_active_05;
      case 5:
        return R.drawable.icon_car_active_06;
      case 6:
        return R.drawable.icon_car_active_07;
      case 7:
        return R.drawable.icon_car_active_08;
      default:
        return R.drawable.icon_car_active_01;
    }
  }

  private void setCancelButtonListener() {
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelButtonClick(Boolean.TRUE);
      }
    });
  }

  private void setFilterDrawable() {
    // Shows the filter drawable while Config.mobilesFiltered is true and filter2 otherwise. The
    // filter dialog calls this again after a change so the button follows the state.
    filterMobilesBtn.setImageDrawable(getResources().getDrawable(Config.mobilesFiltered ? R.drawable.filter : R.drawable.filter2));
  }

  private void setFilterMobilesButtonListener() {
    filterMobilesBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A new dialog is built on every tap and seeded with the current group and status code, so
        // it opens showing the filter already in force.
        FilterMobilesView filterMobilesView = new FilterMobilesView(getContext(), R.style.BaseBottomSheetDialog);
        filterMobilesView.initView(Config.getFilterGroup(), Config.filter_status_code);
        filterMobilesView.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {

            // Refetches only when the group key or the status code really changed. Dismissing
            // without a change leaves the markers and Config as they were. The group key read from
            // Config must not be null, because equals is called on it.
            if(!Config.getFilterGroup().getGroupKey().equals(filterMobilesView.groupName.getGroupKey())
            || Config.filter_status_code != filterMobilesView.statusCode) {

              // Written before the fetch is started, since the fetch reads the group back through
              // Config.getFilterGroup() and Config.filter_status_code.
              Config.filter_group = filterMobilesView.groupName;
              Config.filter_status_code = filterMobilesView.statusCode;

              setFilterDrawable();

              // The list may still be null if no markers were made yet. It is cleared here so the
              // later bounds fit only sees markers created after the new data arrives.
              if (mobileMarkersList != null) {
                for (Marker m : mobileMarkersList) {
                  m.d();
                }

                mobileMarkersList.clear();
              }

              // Kept in a field so the async callback can dismiss it, then set to null once the
              // result comes back.
              loadingDialog = new LoadingDialog(getContext());
              loadingDialog.init(Boolean.TRUE);
              loadingDialog.show();

              getRunner().executeAsync(new FetchGroupMobilesAccordingToStatusTask(getContext(), Config.getFilterGroup().getGroupKey(), Config.filter_status_code, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                  if(loadingDialog != null) {
                    loadingDialog.dismiss();
                  }

                  loadingDialog = null;

                  // With no output the dialog is already gone and the marker list stays empty,
                  // while Config.mobileList keeps the previous data.
                  if (output == null) {
                    return;
                  }

                  // Unchecked cast: the task's result is taken to be a List of Mobile.
                  Config.mobileList = ((List<Mobile>) output);

                  setUpClusterer();
                  icons();

                  // This check only passes if mobileMarkersList was filled again after the clear
                  // above. Otherwise the camera stays where it is.
                  if (mobileMarkersList != null && mobileMarkersList.size() > 0) {

                    // A fresh builder keeps old bounds from widening the fit. With two markers,
                    // the box spans exactly those two positions.
                    Config.defaultLatLngBoundsBuilder = new LatLngBounds.Builder();
                    for (Marker m : mobileMarkersList) {
                      Config.defaultLatLngBoundsBuilder.include(m.getPosition());
                    }

                    animateCameraDefaultPosition(Boolean.FALSE);
                  }
                }
              }));
            }
          }
        });

        filterMobilesView.show();
      }
    });
  }

  private void setLocationButtonListener() {
    locationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Either fine or coarse permission is enough. With neither granted, the tap does nothing.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

          if (googleMap != null) {
            googleMap.h().a(true);
          }

          // The button's selected state picks the branch. Unselected centres the camera on the
          // user at zoom 12, and selected goes back to the default camera position.
          if (!locationButton.isSelected()) {
            if (location == null) {
              getCurrentLatLong(getContext(), MainActivity.Current);
            }

            CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
            // If location is still null even after getCurrentLatLong was called, the camera
            // targets Config.turkeyPosition.
            cameraPosition.target(location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : Config.turkeyPosition);
            cameraPosition.zoom(12.0f);
            CameraPosition cameraPositionNew = cameraPosition.build();
            googleMap.c(CameraUpdateFactory.newCameraPosition(cameraPositionNew));
          } else {
            animateCameraDefaultPosition(Boolean.FALSE);
          }
        }
      }
    });
  }

  private void setOnFocusButtonClick() {
    focusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Flips the shared focus flag and mirrors it in the button's selected state, so other code
        // reading Config.focusClickMap sees the same mode.
        Config.focusClickMap = !Config.focusClickMap;
        focusButton.setSelected(Config.focusClickMap);

        // Centring only happens when an active mobile exists. Without one, turning focus on acts
        // like the off branch. The zoom-18 position is kept in cameraPositionMobile.
        if(Config.focusClickMap && Config.activeMobile != null){
          googleMap.h().a(false);

          CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
          cameraPosition.target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
          cameraPosition.zoom(18.0f);
          cameraPositionMobile =  cameraPosition.build();
          googleMap.i(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
        }else{
          googleMap.h().a(true);
        }
      }
    });
  }

  /**
   * The show helpers below switch between VISIBLE and GONE. GONE also frees the layout space,
   * unlike INVISIBLE.
   */
  private void showFilterMobilesButton(boolean show) {
    filterMobilesBtn.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void showRecyclerViewMobile(boolean show) {
    mobilesFrame.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void showRecyclerViewPoint(boolean show) {
    pointsFrame.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void showRecyclerViewAddress(boolean show) {
    addressesFrame.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void showRelateds(Boolean show) {
    relateds.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public void showValeView() {
    // Navigation goes through the static MainActivity.Current, so it needs that activity to be
    // set.
    MainActivity.Current.changeOtherFragment(ValeFragment.newInstance(), "Vale", "ValeFragment", null);
  }

  /**
   * Empty callback: a connection gives the fragment nothing to do.
   */
  @Override
  public void onConnected(Bundle bundle) {
  }

  @Override
  public void onConnectionSuspended(int cause) {
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // A submitted query takes the same path as typed text, so submitting and typing give the same
    // result.
    return onTextChange(query);
  }


  /**
   * Computes a point between two coordinates for a fraction from 0 (at a) to 1 (at b).
   */
  public interface LatLngInterpolatorNew {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class LinearFixed implements LatLngInterpolatorNew {
      @Override
      public LatLng interpolate(float fraction, LatLng a, LatLng b) {
        // Latitude is interpolated linearly. It never wraps, so there is no special case for it.
        double lat = (b.latitude - a.latitude) * fraction + a.latitude;
        // Example: from longitude 170 to -170 the raw delta is -340. Its size is over 180, so 360
        // times signum(-340) is subtracted, giving +20.
        double lngDelta = b.longitude - a.longitude;
        // Take the shortest path across the 180th meridian.
        if (Math.abs(lngDelta) > 180) {
          lngDelta -= Math.signum(lngDelta) * 360;
        }
        // Continuing the example, a fraction of 0.5 gives 10 + 170 = 180, which lies on the short
        // 20-degree route rather than the 340-degree one.
        double lng = lngDelta * fraction + a.longitude;
        return new LatLng(lat, lng);
      }
    }
  }
}
