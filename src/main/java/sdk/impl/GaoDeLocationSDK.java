/*
 * Wraps the AMap location client as SDK module 2. init builds a single-shot, high-accuracy client
 * with this object as its listener, and startGPS and stopGPS drive that client. Each successful
 * fix goes to the listen callback as an EVENT_GPS string. Separately, jump shows a two-button
 * dialog that hands a coordinate to one of two external map apps through a URI intent, and shows a
 * toast when that app cannot be started.
 */
package sdk.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ry.LuaExt;

public class GaoDeLocationSDK  extends SDK implements AMapLocationListener {

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;


    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    /*
        ID
     */
    @Override
    public int getID(){return 2;}

    @Override
    protected void onInitSDK() {
        // Runs from SDK.init, so activity is already set. startGPS and stopGPS assume this has
        // run, because mLocationClient stays null until then.
        mLocationClient = new AMapLocationClient(activity.getApplicationContext());
        mLocationClient.setLocationListener(this);

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
//设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//获取一次定位结果
        mLocationOption.setOnceLocation(true);
//获取最近精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);
//设置定位间隔,单位毫秒
        mLocationOption.setInterval(3000);
//给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }



    public void startGPS()  { mLocationClient.startLocation();}
    public void stopGPS()  { mLocationClient.stopLocation();}

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Only error code 0 is reported. Failed fixes and null results produce no callback at
            // all.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                double lon = amapLocation.getLongitude();
                double lat = amapLocation.getLatitude();

                // Six parts are joined with hyphens. A part that comes back null appears as the
                // text null, by string concatenation.
                String address = amapLocation.getCountry() + "-" + amapLocation.getProvince() + "-" + amapLocation.getCity() + "-"
                        + amapLocation.getDistrict() + "-" + amapLocation.getStreet() + "-" + amapLocation.getAddress();

                // Longitude comes first, and each number gets six decimals from %f. For example,
                // lon 116.4 and lat 39.9 give "116.400000,39.900000," followed by the address.
                listen.sdk_result(this,LuaExt.EVENT_GPS,String.format("%f,%f,%s", lon, lat, address));
            }
        }
    }

    public void jump(final float lon,final float lat) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("地图导航选择").setPositiveButton("百度导航", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                try {
                    // In this URI the location parameter puts latitude before longitude, while
                    // jump takes lon first.
                    Intent intent = Intent.getIntent(String.format("intent://map/marker?location=%f,%f&title=我的位置&content=导航地址&src=None|None#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", lat, lon));
                   activity.startActivity(intent);
                } catch (Throwable t) {
                    // Catching Throwable means a malformed URI and a missing handler app both end
                    // here with the same toast.
                    Toast.makeText(activity, "没有安装百度地图", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("高德导航", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    //高德地图
                    Intent intent  = Intent.getIntent(String.format("androidamap://viewMap?sourceApplication=None&poiname=导航地址&lat=%f&lon=%f&dev=0", lat, lon));
                    // Here lat and lon are separate named parameters. Failures are handled the
                    // same way as for the positive button.
                    activity.startActivity(intent);
                } catch(Throwable t) {
                    Toast.makeText(activity, "没有安装高德地图", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // show returns at once. Each intent is built only when its button is pressed, using the
        // final lon and lat captured by the listeners.
        builder.show();
    }
}
