package app.parcel;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import checks.ArgumentChecks;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;
import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zaa;
import com.google.android.gms.common.server.converter.zac;
import com.google.android.gms.common.server.response.SafeParcelResponse;
import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zan;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.DeviceOrientationRequest;
import com.google.android.gms.location.places.AddPlaceRequest;
import com.google.android.gms.location.places.PlaceFilter;
import com.google.android.gms.location.places.PlacePhotoResult;
import com.google.android.gms.location.places.internal.zzai;
import com.google.android.gms.location.places.internal.zzal;
import com.google.android.gms.location.places.internal.zzan;
import com.google.android.gms.location.places.internal.zzao;
import com.google.android.gms.location.places.internal.zzb;
import com.google.android.gms.location.places.zzp;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.FeatureLayerOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.StampStyle;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewSource;
import com.google.android.gms.maps.model.StrokeStyle;
import com.google.android.gms.maps.model.StyleSpan;
import com.google.android.gms.maps.model.TileOverlayOptions;

import graphics.ImageDescriptor;

import java.util.ArrayList;

import reader.ParcelReader;

import tiles.DelegateProxy;
import tiles.ProviderStub;
import tiles.TileProviderDelegate;

import wrapper.WrappedObject;
import wrapper.WrapperBinder;

public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0: {
                int end = ParcelReader.validateObjectHeader(parcel);
                ArrayList activities = null;
                Bundle extras = null;
                long elapsedTime = 0L;
                long time = 0L;
                int detectorInfo = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            activities = ParcelReader.createTypedList(parcel, header, DetectedActivity.CREATOR);
                            break;
                        case '\u0002':
                            time = ParcelReader.readLong(parcel, header);
                            break;
                        case '\u0003':
                            elapsedTime = ParcelReader.readLong(parcel, header);
                            break;
                        case '\u0004':
                            detectorInfo = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0005':
                            extras = ParcelReader.createBundle(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                ActivityRecognitionResult activityRecognitionResult = new ActivityRecognitionResult();
                boolean timesSet = true;
                ArgumentChecks.check("Must have at least 1 detected activity", activities != null && !activities.isEmpty());
                if (time <= 0 || elapsedTime <= 0) {
                    timesSet = false;
                }
                ArgumentChecks.check("Must set times", timesSet);
                activityRecognitionResult.s = activities;
                activityRecognitionResult.t = time;
                activityRecognitionResult.u = elapsedTime;
                activityRecognitionResult.v = detectorInfo;
                activityRecognitionResult.w = extras;
                return activityRecognitionResult;
            }
            case 1: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int transitionType = 0;
                long timestamp = 0;
                int activityType = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        activityType = ParcelReader.readInt(parcel, header);
                    } else if (field == 2) {
                        transitionType = ParcelReader.readInt(parcel, header);
                    } else if (field != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        timestamp = ParcelReader.readLong(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new ActivityTransitionEvent(activityType, transitionType, timestamp);
            }
            case 2: {
                int end = ParcelReader.validateObjectHeader(parcel);
                ArrayList transitions = null;
                Bundle extras = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        transitions = ParcelReader.createTypedList(parcel, header, ActivityTransitionEvent.CREATOR);
                    } else if (field != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        extras = ParcelReader.createBundle(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new ActivityTransitionResult(transitions, extras);
            }
            case 3: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int type = 0;
                int confidence = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        type = ParcelReader.readInt(parcel, header);
                    } else if (field != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        confidence = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new DetectedActivity(type, confidence);
            }
            case 4: {
                int end = ParcelReader.validateObjectHeader(parcel);
                long period = 0;
                boolean enabled = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        period = ParcelReader.readLong(parcel, header);
                    } else if (field != 6) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        enabled = ParcelReader.readBoolean(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new DeviceOrientationRequest(period, enabled);
            }
            case 5: {
                int end = ParcelReader.validateObjectHeader(parcel);
                ArrayList features = null;
                boolean urgent = false;
                String sessionId = null;
                String callingPackage = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        features = ParcelReader.createTypedList(parcel, header, Feature.CREATOR);
                    } else if (field == 2) {
                        urgent = ParcelReader.readBoolean(parcel, header);
                    } else if (field == 3) {
                        sessionId = ParcelReader.createString(parcel, header);
                    } else if (field != 4) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        callingPackage = ParcelReader.createString(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new ApiFeatureRequest(features, urgent, sessionId, callingPackage);
            }
            case 6: {
                int end = ParcelReader.validateObjectHeader(parcel);
                String name = null;
                LatLng latLng = null;
                String address = null;
                ArrayList types = null;
                String phone = null;
                Uri uri = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            name = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            latLng = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case '\u0003':
                            address = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0004':
                            types = ParcelReader.createIntegerList(parcel, header);
                            break;
                        case '\u0005':
                            phone = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0006':
                            uri = (Uri) ParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new AddPlaceRequest(name, latLng, address, types, phone, uri);
            }
            case 7: {
                int end = ParcelReader.validateObjectHeader(parcel);
                ArrayList types = null;
                ArrayList ids = null;
                ArrayList userData = null;
                boolean openNow = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        types = ParcelReader.createIntegerList(parcel, header);
                    } else if (field == 6) {
                        ids = ParcelReader.createStringList(parcel, header);
                    } else if (field == 3) {
                        openNow = ParcelReader.readBoolean(parcel, header);
                    } else if (field != 4) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        userData = ParcelReader.createTypedList(parcel, header, zzp.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new PlaceFilter(types, openNow, ids, userData);
            }
            case 8: {
                int end = ParcelReader.validateObjectHeader(parcel);
                Status status = null;
                BitmapTeleporter bitmapTeleporter = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        status = (Status) ParcelReader.createParcelable(parcel, header, Status.CREATOR);
                    } else if (field != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        bitmapTeleporter = (BitmapTeleporter) ParcelReader.createParcelable(parcel, header, BitmapTeleporter.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new PlacePhotoResult(status, bitmapTeleporter);
            }
            case 9: {
                int end = ParcelReader.validateObjectHeader(parcel);
                String tag = null;
                int version = 0;
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        version = ParcelReader.readInt(parcel, header);
                    } else if (field == 2) {
                        tag = ParcelReader.createString(parcel, header);
                    } else if (field != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        value = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new FavaDiagnosticsEntity(version, value, tag);
            }
            case 10: {
                int end = ParcelReader.validateObjectHeader(parcel);
                ArrayList<Integer> types = null;
                String text = null;
                Uri uri = null;
                float rating = 0.0f;
                int level = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        types = ParcelReader.createIntegerList(parcel, header);
                    } else if (field == 2) {
                        text = ParcelReader.createString(parcel, header);
                    } else if (field == 3) {
                        uri = (Uri) ParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                    } else if (field == 4) {
                        rating = ParcelReader.readFloat(parcel, header);
                    } else if (field != 5) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        level = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zzai(types, text, uri, rating, level);
            }
            case 11: {
                int end = ParcelReader.validateObjectHeader(parcel);
                ArrayList<zzao> times = null;
                ArrayList<zzan> periods = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        times = ParcelReader.createTypedList(parcel, header, zzao.CREATOR);
                    } else if (field != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        periods = ParcelReader.createTypedList(parcel, header, zzan.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zzal(times, periods);
            }
            case 12: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int first = 0;
                int second = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        first = ParcelReader.readInt(parcel, header);
                    } else if (field != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        second = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zzb(first, second);
            }
            case 13: {
                int end = ParcelReader.validateObjectHeader(parcel);
                ArrayList<zzao> times = null;
                int openDay = 0;
                int openHour = 0;
                int openMinute = 0;
                int closeDay = 0;
                int closeHour = 0;
                int closeMinute = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            openDay = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0002':
                            openHour = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            openMinute = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0004':
                            closeDay = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0005':
                            closeHour = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0006':
                            closeMinute = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0007':
                            times = ParcelReader.createTypedList(parcel, header, zzao.CREATOR);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zzan(openDay, openHour, openMinute, closeDay, closeHour, closeMinute, times);
            }
            case 14: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int version = 0;
                StringToIntConverter stringToIntConverter = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        version = ParcelReader.readInt(parcel, header);
                    } else if (field != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        stringToIntConverter = (StringToIntConverter) ParcelReader.createParcelable(parcel, header, StringToIntConverter.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zaa(version, stringToIntConverter);
            }
            case 15: {
                int end = ParcelReader.validateObjectHeader(parcel);
                String key = null;
                int version = 0;
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        version = ParcelReader.readInt(parcel, header);
                    } else if (field == 2) {
                        key = ParcelReader.createString(parcel, header);
                    } else if (field != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        value = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zac(version, value, key);
            }
            case 16: {
                int end = ParcelReader.validateObjectHeader(parcel);
                StreetViewPanoramaCamera streetViewPanoramaCamera = null;
                String panoramaId = null;
                LatLng position = null;
                Integer radius = null;
                StreetViewSource streetViewSource = null;
                byte zoomFlag = 0;
                byte panningFlag = 0;
                byte streetNamesFlag = 0;
                byte lifecycleFlag = 0;
                byte navigationFlag = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0002':
                            streetViewPanoramaCamera = (StreetViewPanoramaCamera) ParcelReader.createParcelable(parcel, header, StreetViewPanoramaCamera.CREATOR);
                            break;
                        case '\u0003':
                            panoramaId = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0004':
                            position = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case '\u0005':
                            radius = ParcelReader.readIntegerObject(parcel, header);
                            break;
                        case '\u0006':
                            navigationFlag = ParcelReader.readByte(parcel, header);
                            break;
                        case '\u0007':
                            zoomFlag = ParcelReader.readByte(parcel, header);
                            break;
                        case '\b':
                            panningFlag = ParcelReader.readByte(parcel, header);
                            break;
                        case '\t':
                            streetNamesFlag = ParcelReader.readByte(parcel, header);
                            break;
                        case '\n':
                            lifecycleFlag = ParcelReader.readByte(parcel, header);
                            break;
                        case '\u000b':
                            streetViewSource = (StreetViewSource) ParcelReader.createParcelable(parcel, header, StreetViewSource.CREATOR);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                StreetViewPanoramaOptions streetViewPanoramaOptions = new StreetViewPanoramaOptions();
                Boolean bool = Boolean.TRUE;
                streetViewPanoramaOptions.w = bool;
                streetViewPanoramaOptions.x = bool;
                streetViewPanoramaOptions.y = bool;
                streetViewPanoramaOptions.z = bool;
                streetViewPanoramaOptions.B = StreetViewSource.t;
                streetViewPanoramaOptions.s = streetViewPanoramaCamera;
                streetViewPanoramaOptions.u = position;
                streetViewPanoramaOptions.v = radius;
                streetViewPanoramaOptions.t = panoramaId;
                streetViewPanoramaOptions.w = ParcelReader.toBoolean(navigationFlag);
                streetViewPanoramaOptions.x = ParcelReader.toBoolean(zoomFlag);
                streetViewPanoramaOptions.y = ParcelReader.toBoolean(panningFlag);
                streetViewPanoramaOptions.z = ParcelReader.toBoolean(streetNamesFlag);
                streetViewPanoramaOptions.A = ParcelReader.toBoolean(lifecycleFlag);
                streetViewPanoramaOptions.B = streetViewSource;
                return streetViewPanoramaOptions;
            }
            case 17: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int version = 0;
                ArrayList<zal> entries = null;
                String className = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        version = ParcelReader.readInt(parcel, header);
                    } else if (field == 2) {
                        entries = ParcelReader.createTypedList(parcel, header, zal.CREATOR);
                    } else if (field != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        className = ParcelReader.createString(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zan(version, className, entries);
            }
            case 18: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int version = 0;
                Parcel data = null;
                zan dictionary = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        version = ParcelReader.readInt(parcel, header);
                    } else if (field == 2) {
                        int size = ParcelReader.readSize(parcel, header);
                        int dataPosition = parcel.dataPosition();
                        if (size != 0) {
                            // Copy the nested bytes into a parcel of their own and skip past them.
                            Parcel copy = Parcel.obtain();
                            copy.appendFrom(parcel, dataPosition, size);
                            parcel.setDataPosition(dataPosition + size);
                            data = copy;
                        } else {
                            data = null;
                        }
                    } else if (field != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        dictionary = (zan) ParcelReader.createParcelable(parcel, header, zan.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new SafeParcelResponse(version, data, dictionary);
            }
            case 19: {
                int end = ParcelReader.validateObjectHeader(parcel);
                float bearing = 0.0f;
                float tilt = 0.0f;
                float zoom = 0.0f;
                LatLng target = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        target = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    } else if (field == 3) {
                        zoom = ParcelReader.readFloat(parcel, header);
                    } else if (field == 4) {
                        tilt = ParcelReader.readFloat(parcel, header);
                    } else if (field != 5) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        bearing = ParcelReader.readFloat(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new CameraPosition(target, zoom, tilt, bearing);
            }
            case 20: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int type = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        type = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new StreetViewSource(type);
            }
            case 21: {
                int end = ParcelReader.validateObjectHeader(parcel);
                StrokeStyle strokeStyle = null;
                double segments = 0.0d;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        strokeStyle = (StrokeStyle) ParcelReader.createParcelable(parcel, header, StrokeStyle.CREATOR);
                    } else if (field != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        segments = ParcelReader.readDouble(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new StyleSpan(strokeStyle, segments);
            }
            case 22: {
                int end = ParcelReader.validateObjectHeader(parcel);
                IBinder binder = null;
                boolean visible = false;
                float zIndex = 0.0f;
                float transparency = 0.0f;
                boolean fadeIn = true;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        binder = ParcelReader.readIBinder(parcel, header);
                    } else if (field == 3) {
                        visible = ParcelReader.readBoolean(parcel, header);
                    } else if (field == 4) {
                        zIndex = ParcelReader.readFloat(parcel, header);
                    } else if (field == 5) {
                        fadeIn = ParcelReader.readBoolean(parcel, header);
                    } else if (field != 6) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        transparency = ParcelReader.readFloat(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
                tileOverlayOptions.t = true;
                tileOverlayOptions.v = true;
                tileOverlayOptions.w = 0.0f;
                int stubCode = ProviderStub.code;
                TileProviderDelegate tileProvider;
                if (binder == null) {
                    tileProvider = null;
                } else {
                    // Use the local implementation when the binder lives in this process, else a proxy.
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
                    tileProvider = localInterface instanceof TileProviderDelegate ? (TileProviderDelegate) localInterface : new DelegateProxy(binder, "com.google.android.gms.maps.model.internal.ITileProviderDelegate", 1);
                }
                tileOverlayOptions.s = tileProvider;
                tileOverlayOptions.t = visible;
                tileOverlayOptions.u = zIndex;
                tileOverlayOptions.v = fadeIn;
                tileOverlayOptions.w = transparency;
                return tileOverlayOptions;
            }
            case 23: {
                int end = ParcelReader.validateObjectHeader(parcel);
                Float refWidth = null;
                IBinder binder = null;
                int type = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        type = ParcelReader.readInt(parcel, header);
                    } else if (field == 3) {
                        binder = ParcelReader.readIBinder(parcel, header);
                    } else if (field != 4) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        refWidth = ParcelReader.readFloatObject(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new Cap(type, binder == null ? null : new ImageDescriptor(WrapperBinder.fromBinder(binder)), refWidth);
            }
            case 24: {
                int end = ParcelReader.validateObjectHeader(parcel);
                String featureType = null;
                String datasetId = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 1) {
                        featureType = ParcelReader.createString(parcel, header);
                    } else if (field != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        datasetId = ParcelReader.createString(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new FeatureLayerOptions(featureType, datasetId);
            }
            case 25: {
                int end = ParcelReader.validateObjectHeader(parcel);
                IBinder imageBinder = null;
                LatLng location = null;
                float width = 0.0f;
                float height = 0.0f;
                float bearing = 0.0f;
                LatLngBounds latLngBounds = null;
                float zIndex = 0.0f;
                float transparency = 0.0f;
                boolean visible = false;
                float anchorU = 0.0f;
                float anchorV = 0.0f;
                boolean clickable = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0002':
                            imageBinder = ParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0003':
                            location = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case '\u0004':
                            width = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u0005':
                            height = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u0006':
                            latLngBounds = (LatLngBounds) ParcelReader.createParcelable(parcel, header, LatLngBounds.CREATOR);
                            break;
                        case '\u0007':
                            bearing = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\b':
                            zIndex = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\t':
                            visible = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\n':
                            transparency = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u000b':
                            anchorU = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\f':
                            anchorV = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\r':
                            clickable = ParcelReader.readBoolean(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
                groundOverlayOptions.z = true;
                groundOverlayOptions.A = 0.0f;
                groundOverlayOptions.B = 0.5f;
                groundOverlayOptions.C = 0.5f;
                groundOverlayOptions.D = false;
                groundOverlayOptions.s = new ImageDescriptor(WrapperBinder.fromBinder(imageBinder));
                groundOverlayOptions.t = location;
                groundOverlayOptions.u = width;
                groundOverlayOptions.v = height;
                groundOverlayOptions.w = latLngBounds;
                groundOverlayOptions.x = bearing;
                groundOverlayOptions.y = zIndex;
                groundOverlayOptions.z = visible;
                groundOverlayOptions.A = transparency;
                groundOverlayOptions.B = anchorU;
                groundOverlayOptions.C = anchorV;
                groundOverlayOptions.D = clickable;
                return groundOverlayOptions;
            }
            case 26: {
                int end = ParcelReader.validateObjectHeader(parcel);
                double latitude = 0.0d;
                double longitude = 0.0d;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        latitude = ParcelReader.readDouble(parcel, header);
                    } else if (field != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        longitude = ParcelReader.readDouble(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new LatLng(latitude, longitude);
            }
            case 27: {
                int end = ParcelReader.validateObjectHeader(parcel);
                float anchorU = 0.0f;
                float anchorV = 0.0f;
                float rotation = 0.0f;
                float infoWindowAnchorV = 0.0f;
                float zIndex = 0.0f;
                float infoWindowAnchorU = 0.5f;
                float alpha = 1.0f;
                LatLng position = null;
                String title = null;
                String snippet = null;
                IBinder viewBinder = null;
                float altitude = 0.0f;
                IBinder iconBinder = null;
                boolean draggable = false;
                boolean visible = false;
                boolean flat = false;
                int displayPriority = 0;
                int collisionBehavior = 0;
                String contentDescription = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0002':
                            position = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case '\u0003':
                            title = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0004':
                            snippet = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0005':
                            iconBinder = ParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0006':
                            anchorU = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u0007':
                            anchorV = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\b':
                            draggable = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\t':
                            visible = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\n':
                            flat = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u000b':
                            rotation = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\f':
                            infoWindowAnchorU = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\r':
                            infoWindowAnchorV = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u000e':
                            alpha = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u000f':
                            zIndex = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u0010':
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                        case '\u0011':
                            displayPriority = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0012':
                            viewBinder = ParcelReader.readIBinder(parcel, header);
                            break;
                        case '\u0013':
                            collisionBehavior = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0014':
                            contentDescription = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0015':
                            altitude = ParcelReader.readFloat(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                MarkerOptions markerOptions = new MarkerOptions(0);
                markerOptions.w = 0.5f;
                markerOptions.x = 1.0f;
                markerOptions.z = true;
                markerOptions.A = false;
                markerOptions.B = 0.0f;
                markerOptions.C = 0.5f;
                markerOptions.D = 0.0f;
                markerOptions.E = 1.0f;
                markerOptions.G = 0;
                markerOptions.s = position;
                markerOptions.t = title;
                markerOptions.u = snippet;
                markerOptions.v = iconBinder == null ? null : new ImageDescriptor(WrapperBinder.fromBinder(iconBinder));
                markerOptions.w = anchorU;
                markerOptions.x = anchorV;
                markerOptions.y = draggable;
                markerOptions.z = visible;
                markerOptions.A = flat;
                markerOptions.B = rotation;
                markerOptions.C = infoWindowAnchorU;
                markerOptions.D = infoWindowAnchorV;
                markerOptions.E = alpha;
                markerOptions.F = zIndex;
                markerOptions.I = collisionBehavior;
                markerOptions.G = displayPriority;
                WrappedObject viewWrapper = WrapperBinder.fromBinder(viewBinder);
                markerOptions.H = viewWrapper == null ? null : (View) WrapperBinder.unwrap(viewWrapper);
                markerOptions.J = contentDescription;
                markerOptions.K = altitude;
                return markerOptions;
            }
            case 28: {
                int end = ParcelReader.validateObjectHeader(parcel);
                LatLng latLng = null;
                String placeId = null;
                String name = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char field = (char) header;
                    if (field == 2) {
                        latLng = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    } else if (field == 3) {
                        placeId = ParcelReader.createString(parcel, header);
                    } else if (field != 4) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        name = ParcelReader.createString(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new PointOfInterest(latLng, placeId, name);
            }
            default: {
                int end = ParcelReader.validateObjectHeader(parcel);
                IBinder binder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        binder = ParcelReader.readIBinder(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new StampStyle(binder);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0:
                return new ActivityRecognitionResult[size];
            case 1:
                return new ActivityTransitionEvent[size];
            case 2:
                return new ActivityTransitionResult[size];
            case 3:
                return new DetectedActivity[size];
            case 4:
                return new DeviceOrientationRequest[size];
            case 5:
                return new ApiFeatureRequest[size];
            case 6:
                return new AddPlaceRequest[size];
            case 7:
                return new PlaceFilter[size];
            case 8:
                return new PlacePhotoResult[size];
            case 9:
                return new FavaDiagnosticsEntity[size];
            case 10:
                return new zzai[size];
            case 11:
                return new zzal[size];
            case 12:
                return new zzb[size];
            case 13:
                return new zzan[size];
            case 14:
                return new zaa[size];
            case 15:
                return new zac[size];
            case 16:
                return new StreetViewPanoramaOptions[size];
            case 17:
                return new zan[size];
            case 18:
                return new SafeParcelResponse[size];
            case 19:
                return new CameraPosition[size];
            case 20:
                return new StreetViewSource[size];
            case 21:
                return new StyleSpan[size];
            case 22:
                return new TileOverlayOptions[size];
            case 23:
                return new Cap[size];
            case 24:
                return new FeatureLayerOptions[size];
            case 25:
                return new GroundOverlayOptions[size];
            case 26:
                return new LatLng[size];
            case 27:
                return new MarkerOptions[size];
            case 28:
                return new PointOfInterest[size];
            default:
                return new StampStyle[size];
        }
    }
}
