package app.parcel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.WorkSource;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zac;
import com.google.android.gms.common.server.response.FastJsonResponse$Field;
import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zam;
import com.google.android.gms.common.stats.WakeLockEvent;
import com.google.android.gms.internal.location.zze;
import com.google.android.gms.internal.location.zzek;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.DeviceOrientation;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.PlacePhotoMetadataResult;
import com.google.android.gms.location.places.PlaceReport;
import com.google.android.gms.location.places.internal.PlaceEntity;
import com.google.android.gms.location.places.internal.zzai;
import com.google.android.gms.location.places.internal.zzak;
import com.google.android.gms.location.places.internal.zzal;
import com.google.android.gms.location.places.internal.zzao;
import com.google.android.gms.location.places.internal.zzau;
import com.google.android.gms.location.places.internal.zzc;
import com.google.android.gms.location.places.zzp;
import com.google.android.gms.location.zzb;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.FeatureStyle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StampStyle;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.google.android.gms.maps.model.StrokeStyle;
import com.google.android.gms.maps.model.StyleSpan;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;

import safeparcel.ParcelReader;

/**
 * Parcel creator shared by several parcelable types; {@link #type} selects which one is read.
 */
public final class TypedParcelCreator implements Parcelable.Creator {
    public final int type;

    public TypedParcelCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch(type) {
            case 0: {
                int end = ParcelReader.readHeader(parcel);
                boolean booleanField6 = false;
                long longField1 = 0;
                String stringField4 = null;
                WorkSource workSource = null;
                int[] firefoxUidFilteringCategories = null;
                String stringField9 = null;
                String stringField7 = null;
                long longField8 = 0;
                boolean booleanField2 = false;

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            longField1 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\u0002':
                            booleanField2 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0003':
                            workSource = (WorkSource) ParcelReader.createParcelable(parcel, header, WorkSource.CREATOR);
                            break;
                        case '\u0004':
                            stringField4 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0005':
                            firefoxUidFilteringCategories = ParcelReader.createIntArray(parcel, header);
                            break;
                        case '\u0006':
                            booleanField6 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0007':
                            stringField7 = ParcelReader.createString(parcel, header);
                            break;
                        case '\b':
                            longField8 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\t':
                            stringField9 = ParcelReader.createString(parcel, header);
                            break;
                        default:
                            ParcelReader.skipField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zzb(longField1, booleanField2, workSource, stringField4, firefoxUidFilteringCategories, booleanField6, stringField7, longField8, stringField9);
            }
            case 1: {
                int end = ParcelReader.readHeader(parcel);
                int intField1 = 0;
                int intField2 = 0;

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        intField2 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new ActivityTransition(intField1, intField2);
            }
            case 2: {
                int end = ParcelReader.readHeader(parcel);
                ArrayList<ActivityTransition> transitions = null;
                String stringField2 = null;
                ArrayList clientIdentities = null;
                String stringField4 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        transitions = ParcelReader.createTypedList(parcel, header, ActivityTransition.CREATOR);
                    } else if (fieldId == 2) {
                        stringField2 = ParcelReader.createString(parcel, header);
                    } else if (fieldId == 3) {
                        clientIdentities = ParcelReader.createTypedList(parcel, header, ClientIdentity.CREATOR);
                    } else if (fieldId != 4) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        stringField4 = ParcelReader.createString(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new ActivityTransitionRequest(transitions, stringField2, clientIdentities, stringField4);
            }
            case 3: {
                int end = ParcelReader.readHeader(parcel);
                WorkSource workSource = new WorkSource();
                long longField1 = Long.MAX_VALUE;
                long longField4 = Long.MAX_VALUE;
                int intField3 = 102;
                int intField2 = 0;
                int intField7 = 0;
                boolean booleanField5 = false;
                zze parcelableField9 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            longField1 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\u0002':
                            intField2 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0003':
                            intField3 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0004':
                            longField4 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\u0005':
                            booleanField5 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0006':
                            workSource = (WorkSource) ParcelReader.createParcelable(parcel, header, WorkSource.CREATOR);
                            break;
                        case '\u0007':
                            intField7 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\t':
                            parcelableField9 = (zze) ParcelReader.createParcelable(parcel, header, zze.CREATOR);
                            break;
                        default:
                            ParcelReader.skipField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new CurrentLocationRequest(longField1, intField2, intField3, longField4, booleanField5, intField7, workSource, parcelableField9);
            }
            case 4: {
                int end = ParcelReader.readHeader(parcel);
                float[] floatArrayField1 = null;
                float floatField4 = 0.0f;
                float floatField5 = 0.0f;
                float floatField8 = 0.0f;
                float floatField9 = 0.0f;
                long longField6 = 0;
                byte byteField7 = 0;

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        switch (fieldId) {
                            case '\u0004':
                                floatField4 = ParcelReader.readFloat(parcel, header);
                                break;
                            case '\u0005':
                                floatField5 = ParcelReader.readFloat(parcel, header);
                                break;
                            case '\u0006':
                                longField6 = ParcelReader.readLong(parcel, header);
                                break;
                            case '\u0007':
                                byteField7 = ParcelReader.readByte(parcel, header);
                                break;
                            case '\b':
                                floatField8 = ParcelReader.readFloat(parcel, header);
                                break;
                            case '\t':
                                floatField9 = ParcelReader.readFloat(parcel, header);
                                break;
                            default:
                                ParcelReader.skipField(parcel, header);
                                break;
                        }
                    } else {
                        int size = ParcelReader.readSize(parcel, header);
                        int dataPosition = parcel.dataPosition();
                        if (size != 0) {
                            floatArrayField1 = parcel.createFloatArray();
                            parcel.setDataPosition(dataPosition + size);
                        } else {
                            // an empty field clears any array read before
                            floatArrayField1 = null;
                        }
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new DeviceOrientation(floatArrayField1, floatField4, floatField5, longField6, byteField7, floatField8, floatField9);
            }
            case 5: {
                int end = ParcelReader.readHeader(parcel);
                ArrayList<zzek> geofences = null;
                String stringField4 = null;
                int initialTrigger = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        geofences = ParcelReader.createTypedList(parcel, header, zzek.CREATOR);
                    } else if (fieldId == 2) {
                        initialTrigger = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        stringField4 = ParcelReader.createString(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new GeofencingRequest(initialTrigger, stringField4, geofences);
            }
            case 6: {
                int end = ParcelReader.readHeader(parcel);
                String stringField2 = null;
                String stringField3 = null;
                String stringField4 = null;
                int intField1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId == 2) {
                            stringField2 = ParcelReader.createString(parcel, header);
                        } else if (fieldId == 3) {
                            stringField3 = ParcelReader.createString(parcel, header);
                        } else if (fieldId != 4) {
                            ParcelReader.skipField(parcel, header);
                        } else {
                            stringField4 = ParcelReader.createString(parcel, header);
                        }

                    } else {
                        intField1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new PlaceReport(intField1, stringField2, stringField3, stringField4);
            }
            case 7: {
                int end = ParcelReader.readHeader(parcel);
                ArrayList<Integer> integerListField2 = null;
                String stringField3 = null;
                int intField1000 = 0;
                boolean booleanField1 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId == 3) {
                                stringField3 = ParcelReader.createString(parcel, header);
                            } else if (fieldId != 1000) {
                                ParcelReader.skipField(parcel, header);
                            } else {
                                intField1000 = ParcelReader.readInt(parcel, header);
                            }
                        } else {
                            integerListField2 = ParcelReader.createIntegerList(parcel, header);
                        }
                    } else {
                        booleanField1 = ParcelReader.readBoolean(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new AutocompleteFilter(intField1000, booleanField1, integerListField2, stringField3);
            }
            case 8: {
                int end = ParcelReader.readHeader(parcel);
                Status status = null;
                DataHolder dataHolder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) (65535 & header);
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipField(parcel, header);
                        } else {
                            dataHolder = (DataHolder) ParcelReader.createParcelable(parcel, header, DataHolder.CREATOR);
                        }
                    } else {
                        status = (Status) ParcelReader.createParcelable(parcel, header, Status.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new PlacePhotoMetadataResult(status, dataHolder);
            }
            case 9: {
                int end = ParcelReader.readHeader(parcel);
                String stringField1 = null;
                int intField2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipField(parcel, header);
                        } else {
                            intField2 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        stringField1 = ParcelReader.createString(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zzp(stringField1, intField2);
            }
            case 10: {
                int end = ParcelReader.readHeader(parcel);
                String stringField1 = null;
                ArrayList<Integer> integerListField20 = null;
                String stringField19 = null;
                String stringField14 = null;
                String stringField15 = null;
                ArrayList stringListField17 = null;
                LatLng latLng = null;
                LatLngBounds latLngBounds = null;
                String stringField7 = null;
                Uri uri = null;
                zzal parcelableField21 = null;
                zzai parcelableField22 = null;
                String stringField23 = null;
                float floatField5 = 0.0f;
                float floatField10 = 0.0f;
                boolean booleanField9 = false;
                int intField11 = 0;

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            stringField1 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0004':
                            latLng = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case '\u0005':
                            floatField5 = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u0006':
                            latLngBounds = (LatLngBounds) ParcelReader.createParcelable(parcel, header, LatLngBounds.CREATOR);
                            break;
                        case '\u0007':
                            stringField7 = ParcelReader.createString(parcel, header);
                            break;
                        case '\b':
                            uri = (Uri) ParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                            break;
                        case '\t':
                            booleanField9 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\n':
                            floatField10 = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u000b':
                            intField11 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u000e':
                            stringField14 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u000f':
                            stringField15 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0011':
                            stringListField17 = ParcelReader.createStringList(parcel, header);
                            break;
                        case '\u0013':
                            stringField19 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0014':
                            integerListField20 = ParcelReader.createIntegerList(parcel, header);
                            break;
                        case '\u0015':
                            parcelableField21 = (zzal) ParcelReader.createParcelable(parcel, header, zzal.CREATOR);
                            break;
                        case '\u0016':
                            parcelableField22 = (zzai) ParcelReader.createParcelable(parcel, header, zzai.CREATOR);
                            break;
                        case '\u0017':
                            stringField23 = ParcelReader.createString(parcel, header);
                            break;
                        default:
                            ParcelReader.skipField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new PlaceEntity(stringField1, integerListField20, stringField19, stringField14, stringField15, stringListField17, latLng, floatField5, latLngBounds, stringField7, uri, booleanField9, floatField10, intField11, parcelableField21, parcelableField22, stringField23);
            }
            case 11: {
                int end = ParcelReader.readHeader(parcel);
                PlaceEntity placeEntity = null;
                float floatField2 = 0.0f;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipField(parcel, header);
                        } else {
                            floatField2 = ParcelReader.readFloat(parcel, header);
                        }
                    } else {
                        placeEntity = (PlaceEntity) ParcelReader.createParcelable(parcel, header, PlaceEntity.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zzak(placeEntity, floatField2);
            }
            case 12: {
                int end = ParcelReader.readHeader(parcel);
                String stringField1 = null;
                String stringField2 = null;
                String stringField3 = null;
                String stringField4 = null;
                int intField6 = 0;
                int intField7 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        stringField1 = ParcelReader.createString(parcel, header);
                    }
                    else if (fieldId == 2) {
                        stringField2 = ParcelReader.createString(parcel, header);
                    }
                    else if (fieldId == 3) {
                        stringField3 = ParcelReader.createString(parcel, header);
                    }
                    else if (fieldId == 4) {
                        stringField4 = ParcelReader.createString(parcel, header);
                    }
                    else if (fieldId == 6) {
                        intField6 = ParcelReader.readInt(parcel, header);
                    }
                    else if (fieldId != 7) {
                        ParcelReader.skipField(parcel, header);
                    }
                    else {
                        intField7 = ParcelReader.readInt(parcel, header);

                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zzau(stringField1, stringField2, stringField3, stringField4, intField6, intField7);
            }
            case 13: {
                int end = ParcelReader.readHeader(parcel);
                String stringField2 = null;
                ArrayList<Integer> integerListField3 = null;
                String stringField1 = null;
                ArrayList listField4 = null;
                String stringField6 = null;
                ArrayList listField7 = null;
                String stringField8 = null;
                ArrayList listField9 = null;
                int intField5 = 0;

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            stringField1 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0002':
                            stringField2 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0003':
                            integerListField3 = ParcelReader.createIntegerList(parcel, header);
                            break;
                        case '\u0004':
                            listField4 = ParcelReader.createTypedList(parcel, header,
                                    com.google.android.gms.location.places.internal.zzb.CREATOR);
                            break;
                        case '\u0005':
                            intField5 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0006':
                            stringField6 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0007':
                            listField7 = ParcelReader.createTypedList(parcel, header,
                                    com.google.android.gms.location.places.internal.zzb.CREATOR);
                            break;
                        case '\b':
                            stringField8 = ParcelReader.createString(parcel, header);
                            break;
                        case '\t':
                            listField9 = ParcelReader.createTypedList(parcel, header,
                                    com.google.android.gms.location.places.internal.zzb.CREATOR);
                            break;
                        default:
                            ParcelReader.skipField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zzc(stringField2, integerListField3, intField5, stringField1, listField4, stringField6, listField7, stringField8, listField9);
            }
            case 14: {
                int end = ParcelReader.readHeader(parcel);
                int intField1 = 0;
                int intField2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    }
                    else if (fieldId != 2) {
                        ParcelReader.skipField(parcel, header);
                    }
                    else {
                        intField2 = ParcelReader.readInt(parcel, header);

                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zzao(intField1, intField2);
            }
            case 15: {
                int end = ParcelReader.readHeader(parcel);
                int intField1 = 0;
                ArrayList listField2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    }
                    else if (fieldId != 2) {
                        ParcelReader.skipField(parcel, header);
                    }
                    else {
                        listField2 = ParcelReader.createTypedList(parcel, header, zac.CREATOR);


                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new StringToIntConverter(intField1, listField2);
            }
            case 16: {
                int end = ParcelReader.readHeader(parcel);
                byte byteField2 = -1;
                byte byteField3 = -1;
                int intField4 = 0;
                CameraPosition cameraPosition = null;
                byte byteField6 = -1;
                byte byteField7 = -1;
                byte byteField8 = -1;
                byte byteField9 = -1;
                byte byteField10 = -1;
                byte byteField11 = -1;
                byte byteField12 = -1;
                byte byteField14 = -1;
                byte byteField15 = -1;
                Float floatField16 = null;
                Float floatField17 = null;
                LatLngBounds latLngBounds = null;
                byte byteField19 = -1;
                Integer integerField20 = null;
                String stringField21 = null;
                int intField23 = 0;

                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0002':
                            byteField2 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\u0003':
                            byteField3 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\u0004':
                            intField4 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0005':
                            cameraPosition = (CameraPosition) ParcelReader.createParcelable(parcel, header, CameraPosition.CREATOR);
                            break;
                        case '\u0006':
                            byteField6 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\u0007':
                            byteField7 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\b':
                            byteField8 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\t':
                            byteField9 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\n':
                            byteField10 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\u000b':
                            byteField11 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\f':
                            byteField12 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\r':
                        case '\u0016':
                        default:
                            ParcelReader.skipField(parcel, header);
                            break;
                        case '\u000e':
                            byteField14 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\u000f':
                            byteField15 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\u0010':
                            floatField16 = ParcelReader.readFloatObject(parcel, header);
                            break;
                        case '\u0011':
                            floatField17 = ParcelReader.readFloatObject(parcel, header);
                            break;
                        case '\u0012':
                            latLngBounds = (LatLngBounds) ParcelReader.createParcelable(parcel, header, LatLngBounds.CREATOR);
                            break;
                        case '\u0013':
                            byteField19 = ParcelReader.readByte(parcel, header);
                            break;
                        case '\u0014':
                            integerField20 = ParcelReader.readIntegerObject(parcel, header);
                            break;
                        case '\u0015':
                            stringField21 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0017':
                            intField23 = ParcelReader.readInt(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                GoogleMapOptions googleMapOptions = new GoogleMapOptions(0);
                googleMapOptions.u = -1;
                googleMapOptions.F = null;
                googleMapOptions.G = null;
                googleMapOptions.H = null;
                googleMapOptions.J = null;
                googleMapOptions.K = null;
                googleMapOptions.s = ParcelReader.toBoolean(byteField2);
                googleMapOptions.t = ParcelReader.toBoolean(byteField3);
                googleMapOptions.u = intField4;
                googleMapOptions.v = cameraPosition;
                googleMapOptions.w = ParcelReader.toBoolean(byteField6);
                googleMapOptions.x = ParcelReader.toBoolean(byteField7);
                googleMapOptions.y = ParcelReader.toBoolean(byteField8);
                googleMapOptions.z = ParcelReader.toBoolean(byteField9);
                googleMapOptions.A = ParcelReader.toBoolean(byteField10);
                googleMapOptions.B = ParcelReader.toBoolean(byteField11);
                googleMapOptions.C = ParcelReader.toBoolean(byteField12);
                googleMapOptions.D = ParcelReader.toBoolean(byteField14);
                googleMapOptions.E = ParcelReader.toBoolean(byteField15);
                googleMapOptions.F = floatField16;
                googleMapOptions.G = floatField17;
                googleMapOptions.H = latLngBounds;
                googleMapOptions.I = ParcelReader.toBoolean(byteField19);
                googleMapOptions.J = integerField20;
                googleMapOptions.K = stringField21;
                googleMapOptions.L = intField23;
                return googleMapOptions;
            }
            case 17: {
                int end = ParcelReader.readHeader(parcel);
                int intField1 = 0;
                String stringField2 = null;
                FastJsonResponse$Field field = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    }
                    else if (fieldId == 2) {
                        stringField2 = ParcelReader.createString(parcel, header);
                    }
                    else if (fieldId != 3) {
                        ParcelReader.skipField(parcel, header);
                    }
                    else {
                        field = (FastJsonResponse$Field) ParcelReader.createParcelable(parcel, header, FastJsonResponse$Field.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zam(intField1, stringField2, field);
            }
            case 18: {
                int end = ParcelReader.readHeader(parcel);
                String stringField2 = null;
                int intField1 = 0;
                ArrayList listField3 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    }
                    else if (fieldId == 2) {
                        stringField2 = ParcelReader.createString(parcel, header);
                    }
                    else if (fieldId != 3) {
                        ParcelReader.skipField(parcel, header);
                    }
                    else {
                        listField3 = ParcelReader.createTypedList(parcel, header, zam.CREATOR);


                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zal(intField1, stringField2, listField3);
            }
            case 19: {
                int end = ParcelReader.readHeader(parcel);
                int intField1 = 0;
                long longField2 = 0;
                int intField11 = 0;
                String stringField4 = null;
                int intField5 = 0;
                ArrayList stringListField6 = null;
                String stringField12 = null;
                long longField8 = 0;
                long longField16 = 0;
                int intField14 = 0;
                String stringField10 = null;
                String stringField13 = null;
                String stringField17 = null;
                float floatField15 = 0.0f;
                boolean booleanField18 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            intField1 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0002':
                            longField2 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\u0004':
                            stringField4 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0005':
                            intField5 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0006':
                            stringListField6 = ParcelReader.createStringList(parcel, header);
                            break;
                        case '\b':
                            longField8 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\n':
                            stringField10 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u000b':
                            intField11 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\f':
                            stringField12 = ParcelReader.createString(parcel, header);
                            break;
                        case '\r':
                            stringField13 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u000e':
                            intField14 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u000f':
                            floatField15 = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u0010':
                            longField16 = ParcelReader.readLong(parcel, header);
                            break;
                        case '\u0011':
                            stringField17 = ParcelReader.createString(parcel, header);
                            break;
                        case '\u0012':
                            booleanField18 = ParcelReader.readBoolean(parcel, header);
                            break;
                        default:
                            ParcelReader.skipField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new WakeLockEvent(intField1, longField2, intField11, stringField4, intField5, stringListField6, stringField12, longField8, intField14, stringField10, stringField13, floatField15, longField16, stringField17, booleanField18);
            }
            case 20: {
                int end = ParcelReader.readHeader(parcel);
                float floatField2 = 0.0f;
                float floatField3 = 0.0f;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            ParcelReader.skipField(parcel, header);
                        } else {
                            floatField3 = ParcelReader.readFloat(parcel, header);
                        }
                    } else {
                        floatField2 = ParcelReader.readFloat(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new StreetViewPanoramaOrientation(floatField2, floatField3);
            }
            case 21: {
                int end = ParcelReader.readHeader(parcel);
                int intField3 = 0;
                StampStyle stampStyle = null;
                float floatField2 = 0.0f;
                boolean booleanField5 = false;
                int intField4 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                if (fieldId != 5) {
                                    if (fieldId != 6) {
                                        ParcelReader.skipField(parcel, header);
                                    }
                                    else {
                                        stampStyle = (StampStyle) ParcelReader.createParcelable(parcel, header, StampStyle.
                                                CREATOR);
                                    }

                                }
                                else {
                                    booleanField5 = ParcelReader.readBoolean(parcel, header);
                                }
                            }
                            else {
                                intField4 = ParcelReader.readInt(parcel, header);
                            }
                        }
                        else {
                            intField3 = ParcelReader.readInt(parcel, header);
                        }
                    }
                    else {
                        floatField2 = ParcelReader.readFloat(parcel, header);

                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new StrokeStyle(floatField2, intField3, intField4, booleanField5, stampStyle);
            }
            case 22: {
                int end = ParcelReader.readHeader(parcel);
                byte[] byteArrayField4 = null;
                int intField2 = 0;
                int intField3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                ParcelReader.skipField(parcel, header);
                            }
                            else {
                                byteArrayField4 = ParcelReader.createByteArray(parcel, header);
                            }

                        }
                        else {
                            intField3 = ParcelReader.readInt(parcel, header);
                        }

                    }
                    else {
                        intField2 = ParcelReader.readInt(parcel, header);
                    }

                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new Tile(byteArrayField4, intField2, intField3);
            }
            case 23: {
                int end = ParcelReader.readHeader(parcel);
                LatLngBounds latLngBounds = null;
                LatLng latLngField2 = null;
                LatLng latLngField3 = null;
                LatLng latLngField4 = null;
                LatLng latLngField5 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 2) {
                        latLngField2 = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    }
                    else if (fieldId == 3) {
                        latLngField3 = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    }
                    else if (fieldId == 4) {
                        latLngField4 = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    }
                    else if (fieldId == 5) {
                        latLngField5 = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    }
                    else if (fieldId != 6) {
                        ParcelReader.skipField(parcel, header);
                    }
                    else {
                        latLngBounds = (LatLngBounds) ParcelReader.createParcelable(parcel, header, LatLngBounds.
                                CREATOR);
                    }

                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new VisibleRegion(latLngField2, latLngField3, latLngField4, latLngField5, latLngBounds);
            }
            case 24: {
                int end = ParcelReader.readHeader(parcel);
                double doubleField3 = 0.0;
                float floatField4 = 0.0f;
                int intField5 = 0;
                int intField6 = 0;
                float floatField7 = 0.0f;
                LatLng latLng = null;
                boolean booleanField9 = false;
                boolean booleanField8 = false;
                ArrayList patternItems = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0002':
                            latLng = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case '\u0003':
                            doubleField3 = ParcelReader.readDouble(parcel, header);
                            break;
                        case '\u0004':
                            floatField4 = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u0005':
                            intField5 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0006':
                            intField6 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0007':
                            floatField7 = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\b':
                            booleanField8 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\t':
                            booleanField9 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\n':
                            patternItems = ParcelReader.createTypedList(parcel, header, PatternItem.CREATOR);
                            break;
                        default:
                            ParcelReader.skipField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.s = latLng;
                circleOptions.t = doubleField3;
                circleOptions.u = floatField4;
                circleOptions.v = intField5;
                circleOptions.w = intField6;
                circleOptions.x = floatField7;
                circleOptions.y = booleanField8;
                circleOptions.z = booleanField9;
                circleOptions.A = patternItems;
                return circleOptions;
            }
            case 25: {
                int end = ParcelReader.readHeader(parcel);
                Integer integerField1 = null;
                Integer integerField2 = null;
                Float floatField3 = null;
                Float floatField4 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        integerField1 = ParcelReader.readIntegerObject(parcel, header);
                    }
                    else if (fieldId == 2) {
                        integerField2 = ParcelReader.readIntegerObject(parcel, header);
                    }
                    else if (fieldId == 3) {
                        floatField3 = ParcelReader.readFloatObject(parcel, header);
                    }
                    else if (fieldId != 4) {
                        ParcelReader.skipField(parcel, header);
                    }
                    else {
                        floatField4 = ParcelReader.readFloatObject(parcel, header);
                    }

                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new FeatureStyle(integerField1, integerField2, floatField3, floatField4);
            }
            case 26: {
                int end = ParcelReader.readHeader(parcel);
                LatLng latLngField2 = null;
                LatLng latLngField3 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 2) {
                        latLngField2 = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    }
                    else if (fieldId != 3) {
                        ParcelReader.skipField(parcel, header);
                    }
                    else {
                        latLngField3 = (LatLng) ParcelReader.createParcelable(parcel, header, LatLng.CREATOR);

                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new LatLngBounds(latLngField2, latLngField3);
            }
            case 27: {
                int end = ParcelReader.readHeader(parcel);
                String stringField2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 2) {
                        ParcelReader.skipField(parcel, header);
                    }
                    else {
                        stringField2 = ParcelReader.createString(parcel, header);

                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new MapStyleOptions(stringField2);
            }
            case 28: {
                int end = ParcelReader.readHeader(parcel);
                int intField2 = 0;
                Float floatField3 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 2) {
                        intField2 = ParcelReader.readInt(parcel, header);
                    }
                    else if (fieldId != 3) {
                        ParcelReader.skipField(parcel, header);
                    }
                    else {
                        floatField3 = ParcelReader.readFloatObject(parcel, header);

                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new PatternItem(intField2, floatField3);
            }
            default: {
                int end = ParcelReader.readHeader(parcel);
                int intField4 = 0;
                float floatField3 = 0.0f;
                float floatField5 = 0.0f;
                boolean booleanField6 = false;
                boolean booleanField7 = false;
                boolean booleanField8 = false;
                int intField11 = 0;
                Cap capField9 = null;
                Cap capField10 = null;
                ArrayList patternItems = null;
                ArrayList styleSpans = null;
                ArrayList latLngs = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0002':
                            latLngs = ParcelReader.createTypedList(parcel, header, LatLng.CREATOR);
                            break;
                        case '\u0003':
                            floatField3 = ParcelReader.readFloat(parcel, header);
                            break;
                        default:
                            ParcelReader.skipField(parcel, header);
                            break;
                        case '\u0004':
                            intField4 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\u0005':
                            floatField5 = ParcelReader.readFloat(parcel, header);
                            break;
                        case '\u0006':
                            booleanField6 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\u0007':
                            booleanField7 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\b':
                            booleanField8 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case '\t':
                            capField9 = (Cap) ParcelReader.createParcelable(parcel, header, Cap.CREATOR);
                            break;
                        case '\n':
                            capField10 = (Cap) ParcelReader.createParcelable(parcel, header, Cap.CREATOR);
                            break;
                        case '\u000b':
                            intField11 = ParcelReader.readInt(parcel, header);
                            break;
                        case '\f':
                            patternItems = ParcelReader.createTypedList(parcel, header, PatternItem.CREATOR);
                            break;
                        case '\r':
                            styleSpans = ParcelReader.createTypedList(parcel, header, StyleSpan.CREATOR);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new PolylineOptions(latLngs, floatField3, intField4, floatField5, booleanField6, booleanField7, booleanField8, capField9, capField10, intField11, patternItems, styleSpans);
            }
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch(type) {
            case 0:
                return new zzb[i];
            case 1:
                return new ActivityTransition[i];
            case 2:
                return new ActivityTransitionRequest[i];
            case 3:
                return new CurrentLocationRequest[i];
            case 4:
                return new DeviceOrientation[i];
            case 5:
                return new GeofencingRequest[i];
            case 6:
                return new PlaceReport[i];
            case 7:
                return new AutocompleteFilter[i];
            case 8:
                return new PlacePhotoMetadataResult[i];
            case 9:
                return new zzp[i];
            case 10:
                return new PlaceEntity[i];
            case 11:
                return new zzak[i];
            case 12:
                return new zzau[i];
            case 13:
                return new zzc[i];
            case 14:
                return new zzao[i];
            case 15:
                return new StringToIntConverter[i];
            case 16:
                return new GoogleMapOptions[i];
            case 17:
                return new zam[i];
            case 18:
                return new zal[i];
            case 19:
                return new WakeLockEvent[i];
            case 20:
                return new StreetViewPanoramaOrientation[i];
            case 21:
                return new StrokeStyle[i];
            case 22:
                return new Tile[i];
            case 23:
                return new VisibleRegion[i];
            case 24:
                return new CircleOptions[i];
            case 25:
                return new FeatureStyle[i];
            case 26:
                return new LatLngBounds[i];
            case 27:
                return new MapStyleOptions[i];
            case 28:
                return new PatternItem[i];
            default:
                return new PolylineOptions[i];
        }
    }
}
