/*
 * Rebuilds Android and Play services library objects from a Parcel and makes typed arrays for the
 * same classes, with the class picked by an integer code fixed at construction. Most codes read a
 * length-prefixed record: readHeader yields an end position checked against dataPosition, a loop
 * reads one field header at a time, dispatches on the field id held in its low 16 bits, and hands
 * the header to a typed ParcelReader helper. Unknown ids are skipped, and fields never seen keep
 * their null, zero or false starting values. A few codes read a bare primitive or string with no
 * header, and one lets ParcelImpl read itself. No class name is read from the stream, so the
 * chosen code must match the layout the writer used.
 */
package app.parcel2;

import app.lambdas.StringFormatter;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.ObservableByte;
import androidx.databinding.ObservableDouble;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableShort;
import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.auth.AccountChangeEventsRequest;
import com.google.android.gms.auth.TokenData;
import com.google.android.gms.auth.api.accounttransfer.DeviceMetaData;
import com.google.android.gms.auth.api.accounttransfer.zzs;
import com.google.android.gms.auth.api.accounttransfer.zzw;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenResult;
import com.google.android.gms.auth.api.identity.SavePasswordResult;
import com.google.android.gms.auth.api.identity.SignInPassword;
import com.google.android.gms.auth.api.proxy.ProxyResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensions;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialType;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity;
import com.google.android.gms.fido.fido2.api.common.ResidentKeyRequirement;
import com.google.android.gms.fido.fido2.api.common.TokenBinding;
import com.google.android.gms.fido.fido2.api.common.UserVerificationMethodExtension;
import com.google.android.gms.fido.fido2.api.common.zzad;
import com.google.android.gms.fido.fido2.api.common.zzag;
import com.google.android.gms.fido.fido2.api.common.zzz;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zai;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashSet;

import app.auth.parcel.UnknownTypeException;
import app.auth.parcel.ValueFormatException;

import app.errors.ParcelOverreadException;

import app.safeparcel.ParcelReader;

import static app.safeparcel.ParcelReader.readBoolean;
import static app.safeparcel.ParcelReader.readBundle;
import static app.safeparcel.ParcelReader.readByteArray;
import static app.safeparcel.ParcelReader.readDouble;
import static app.safeparcel.ParcelReader.readFloat;
import static app.safeparcel.ParcelReader.readHeader;
import static app.safeparcel.ParcelReader.readInt;
import static app.safeparcel.ParcelReader.readInteger;
import static app.safeparcel.ParcelReader.readLong;
import static app.safeparcel.ParcelReader.readParcelable;
import static app.safeparcel.ParcelReader.readString;
import static app.safeparcel.ParcelReader.readStringList;
import static app.safeparcel.ParcelReader.readTypedList;
import static app.safeparcel.ParcelReader.skipToEnd;
import static app.safeparcel.ParcelReader.skipUnknownField;

/**
 * Parcelable.Creator for several library classes; the class it creates is chosen by {@code type}.
 * Any type above 28 creates a UserVerificationMethodExtension.
 */
public final class ParcelCreator implements Parcelable.Creator
{
    /**
     * Selects both the array class in newArray and the decoding branch in createFromParcel; being
     * final, one instance always decodes a single layout.
     */
    public final int type;

    /**
     * Any int is accepted; values outside 0 to 28, negative ones included, fall to the default
     * branch in both methods.
     */
    public ParcelCreator ( int type )
    {
        this.type = type;
    }

    /**
     * Returns an array whose component type matches the class createFromParcel builds for the same
     * code, so the two switches must be kept in step when a code is added or renumbered.
     */
    @Override
    public Object[] newArray (int l)
    {
        switch (type)
        {
        case  0: return new StreetViewPanoramaLink[l];
        case  1: return new ParcelImpl[l];
        case  2: return new AccountChangeEventsRequest[l];
        case  3: return new TokenData[l];
        case  4: return new zzs[l];
        case  5: return new zzw[l];
        case  6: return new AuthorizationRequest[l];
        case  7: return new BeginSignInResult[l];
        case  8: return new GetSignInIntentRequest[l];
        case  9: return new SaveAccountLinkingTokenResult[l];
        case 10: return new SavePasswordResult[l];
        case 11: return new SignInPassword[l];
        case 12: return new ProxyResponse[l];
        case 13: return new ObservableByte[l];
        case 14: return new ObservableDouble[l];
        case 15: return new ObservableInt[l];
        case 16: return new ObservableShort[l];
        case 17: return new zaa[l];
        case 18: return new zai[l];
        case 19: return new RemoteMessage[l];
        case 20: return new SignInConfiguration[l];
        case 21: return new zzz[l];
        case 22: return new zzad[l];
        case 23: return new zzag[l];
        case 24: return new PublicKeyCredentialCreationOptions[l];
        case 25: return new PublicKeyCredentialDescriptor[l];
        case 26: return new PublicKeyCredentialRequestOptions[l];
        case 27: return new PublicKeyCredentialType[l];
        case 28: return new ResidentKeyRequirement[l];
        // Shares its fallback with createFromParcel, so an out-of-range code still yields an array
        // of the class that the default decoding branch builds.
        default: return new UserVerificationMethodExtension[l];
        }
    }

    /**
     * Reads starting at the parcel's current position and leaves the position after the record.
     * The reader helpers advance the position themselves, so each branch only decides which local
     * a field lands in.
     */
    @Override
    public Object createFromParcel (Parcel p)
    {
        switch (type)
        {
        case  0:
            {
                // The returned value is used as the absolute end position of the record, not as a
                // byte count relative to the start.
                int length = readHeader (p);

                // These starting values are what the constructor receives for any field the writer
                // left out.
                String value = null;
                float f = 0;

                // Stops once the position reaches or passes the end, so a field whose data runs
                // past the end ends the loop rather than being cut short.
                while (p.dataPosition () < length)
                {
                    // The whole header int is kept and passed to the reader call, while only its
                    // lower part selects the field.
                    int parcel = p.readInt ();
                    // Casting to char keeps the low 16 bits, so a header of 0x00080002 selects
                    // field 2 just as 0x00000002 would.
                    switch ((char)parcel)
                    {
                        case 2: value = readString (p, parcel); break;
                        case 3: f = readFloat (p, parcel); break;
                        // Moves past a field id that has no case, so a record carrying extra
                        // fields still parses the fields this branch knows.
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                // Aligns the position with the record's end after the loop, so whatever follows
                // the record in the parcel is read from the right place.
                skipToEnd (p, length);
                // The constructor takes the float before the string, the reverse of their field
                // ids 2 and 3.
                return new StreetViewPanoramaLink (f, value);
            }
        case  1:
            {
                // No header loop here: ParcelImpl is handed the parcel and does its own reading
                // from the current position.
                return new ParcelImpl (p);
            }
        case  2:
            {
                int length = readHeader (p);

                int id_order = 0;
                int size = 0;
                String city = null;
                Account shape = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        // Field 1 lands in size and field 2 in id_order; both go to the
                        // constructor in that order.
                        case 1: size = readInt (p, parcel); break;
                        case 2: id_order = readInt (p, parcel); break;
                        case 3: city = readString (p, parcel); break;
                        case 4: shape = (Account)readParcelable (p, parcel, Account.CREATOR); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                // The Account stays null when field 4 is absent, since no default object is built.
                return (new AccountChangeEventsRequest (size, id_order, city, shape));
            }
        case  3:
            {
                int length = readHeader (p);

                int id_order = 0;
                String encoding = null;
                // Kept as a boxed Long so an absent field 3 reaches the constructor as null rather
                // than zero.
                Long irc = null;
                boolean is_phone_number = false;
                boolean server_id = false;
                ArrayList dates = null;
                String indieTypes = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 1: id_order = readInt (p, parcel); break;
                        case 2: encoding = readString (p, parcel); break;
                        case 3: irc = readLong (p, parcel); break;
                        case 4: is_phone_number = readBoolean (p, parcel); break;
                        case 5: server_id = readBoolean (p, parcel); break;
                        // Field 6 is read as a list of strings; absent means null, not an empty
                        // list.
                        case 6: dates = readStringList (p, parcel); break;
                        case 7: indieTypes = readString (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return new TokenData (id_order, encoding, irc, is_phone_number, server_id, dates, indieTypes);
            }
        case  4:
            {
                int length = readHeader (p);

                // Each of the five lists for fields 2 to 6 stays null unless its field is present.
                ArrayList album = null;
                ArrayList name = null;
                ArrayList title = null;
                ArrayList artist = null;
                ArrayList preferred = null;
                int id_order = 0;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 1: id_order = readInt (p, parcel); break;
                        case 2: album = readStringList (p, parcel); break;
                        case 3: name = readStringList (p, parcel); break;
                        case 4: title = readStringList (p, parcel); break;
                        case 5: artist = readStringList (p, parcel); break;
                        case 6: preferred = readStringList (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                // The int from field 1 goes first, then the lists in field-id order 2 through 6.
                return new zzs (id_order, album, name, title, artist, preferred);
            }
        case  5:
            {
                int length = ParcelReader.readHeader (p);

                // records which fields were present in the parcel
                HashSet configuration_for_3rd_party_app = new HashSet ();

                // Because absent and zero look alike in these locals, only the set built above
                // tells them apart for the constructor.
                int id_order = 0;
                String encoding = null;
                int typeClass = 0;
                byte[] indieTypes = null;
                PendingIntent is_phone_number = null;
                DeviceMetaData stack = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 1:
                            id_order = ParcelReader.readInt (p, parcel);
                            // Each id is added only after its reader call returns, so a failing
                            // read leaves that id out of the set.
                            configuration_for_3rd_party_app.add (1);
                            break;

                        case 2:
                            encoding = ParcelReader.readString (p, parcel);
                            configuration_for_3rd_party_app.add (2);
                            break;

                        case 3:
                            typeClass = ParcelReader.readInt (p, parcel);
                            configuration_for_3rd_party_app.add (3);
                            break;

                        case 4:
                            indieTypes = ParcelReader.readByteArray (p, parcel);
                            configuration_for_3rd_party_app.add (4);
                            break;

                        case 5:
                            is_phone_number = (PendingIntent)ParcelReader.readParcelable (p, parcel, PendingIntent.CREATOR);
                            configuration_for_3rd_party_app.add (5);
                            break;

                        case 6:
                            stack = (DeviceMetaData)ParcelReader.readParcelable (p, parcel, DeviceMetaData.CREATOR);
                            configuration_for_3rd_party_app.add (6);
                            break;

                        default: ParcelReader.skipUnknownField (p, parcel); break;
                    }
                }

                // Unlike the other branches, this one does not realign to the end; if the last
                // field left the position past it, for an end of 120 ending at 124, it throws with
                // a message built from "Overread allowed size end=" and 120.
                if (p.dataPosition () == length)
                    return new zzw (configuration_for_3rd_party_app, id_order, encoding, typeClass, indieTypes, is_phone_number, stack);

                else throw new ParcelOverreadException (StringFormatter.appendInt (length, "Overread allowed size end="), p);
            }
        case  6:
            {
                // Ten fields with ids 1 to 10; ids 8, 9 and 10 are written below as the char
                // literals backspace, tab and newline.
                int length = readHeader (p);

                boolean is_ampersand_encoded = false;
                boolean code = false;
                boolean categories = false;
                boolean server_id = false;
                ArrayList description = null;
                String timestamp = null;
                Account scale = null;
                String alt = null;
                String months = null;
                Bundle order_by_size = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        // Field 1 is read as a list of Scope objects through Scope's creator.
                        case 1: description = readTypedList (p, parcel, Scope.CREATOR); break;
                        case 2: timestamp = readString (p, parcel); break;
                        case 3: is_ampersand_encoded = readBoolean (p, parcel); break;
                        case 4: code = readBoolean (p, parcel); break;
                        case 5: scale = (Account)readParcelable (p, parcel, Account.CREATOR); break;
                        case 6: alt = readString (p, parcel); break;
                        case 7: months = readString (p, parcel); break;
                        // The char literal equals 8, matching the low 16 bits of a header for
                        // field 8.
                        case '\b': categories = readBoolean (p, parcel); break;
                        case '\t': order_by_size = readBundle (p, parcel); break;
                        case '\n': server_id = readBoolean (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                // The booleans for fields 8 and 10 go after the strings, not in the position of
                // their ids, so the argument order must follow the constructor rather than the
                // wire.
                return (new AuthorizationRequest (description, timestamp, is_ampersand_encoded, code, scale, alt, months, categories, order_by_size, server_id));
            }
        case  7:
            {
                int length = readHeader (p);

                PendingIntent createPendingResult = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        // The only known field is 1; a record without it gives BeginSignInResult a
                        // null PendingIntent.
                        case 1: createPendingResult = (PendingIntent)readParcelable (p, parcel, PendingIntent.CREATOR); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new BeginSignInResult (createPendingResult));
            }
        case  8:
            {
                int length = readHeader (p);

                // Four string fields 1 to 4, then a boolean at 5 and an int at 6, passed in that
                // same order.
                String si = null;
                String indieTypes = null;
                String hrefHost = null;
                String hlUseSystem = null;
                boolean is_phone_number = false;
                int server_id = 0;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 1: si = readString (p, parcel); break;
                        case 2: indieTypes = readString (p, parcel); break;
                        case 3: hrefHost = readString (p, parcel); break;
                        case 4: hlUseSystem = readString (p, parcel); break;
                        case 5: is_phone_number = readBoolean (p, parcel); break;
                        case 6: server_id = readInt (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return new GetSignInIntentRequest (si, indieTypes, hrefHost, hlUseSystem, is_phone_number, server_id);
            }
        case  9:
            {
                int length = readHeader (p);

                PendingIntent pi = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        // Same single-field layout as the branches for codes 7 and 10, differing
                        // only in the class built.
                        case 1: pi = (PendingIntent)readParcelable (p, parcel, PendingIntent.CREATOR); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new SaveAccountLinkingTokenResult (pi));
            }
        case 10:
            {
                int length = readHeader (p);

                PendingIntent pi = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        // A PendingIntent at field 1 is the only field read; everything else is
                        // skipped.
                        case 1: pi = (PendingIntent)readParcelable (p, parcel, PendingIntent.CREATOR); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new SavePasswordResult (pi));
            }
        case 11:
            {
                int length = readHeader (p);

                // Field 1 lands in id and field 2 in pass; either stays null if missing.
                String id = null;
                String pass = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 1: id = readString (p, parcel); break;
                        case 2: pass = readString (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new SignInPassword (id, pass));
            }
        case 12:
            {
                int length = readHeader (p);

                // Holds field 1000, which is read last on the wire but passed first to the
                // constructor.
                int s = 0;
                int statusCode = 0;
                PendingIntent pi = null;
                int code = 0;
                Bundle order_by_size = null;
                byte[] indieTypes = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 1: statusCode   = readInt (p, parcel); break;
                        case 2: pi           = (PendingIntent)readParcelable (p, parcel, PendingIntent.CREATOR); break;
                        case 3: code         = readInt (p, parcel); break;
                        case 4: order_by_size = readBundle (p, parcel); break;
                        case 5: indieTypes    = readByteArray (p, parcel); break;
                        // The char literal equals 1000, so this matches headers whose low 16 bits
                        // are 1000.
                        case '\u03E8': s = readInt (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                // Argument order is s, then fields 1 to 5 in id order.
                return (new ProxyResponse (s, statusCode, pi, code, order_by_size, indieTypes));
            }
        case 13:
            {
                // Codes 13 to 16 read a single raw value with no header, end position or
                // realignment.
                ObservableByte observableByte = new ObservableByte ();
                // Sets the value field directly instead of through a setter.
                observableByte.mValue = p.readByte ();
                return observableByte;
            }
        case 14:
            {
                ObservableDouble observableDouble = new ObservableDouble ();
                // Consumes eight bytes for the double.
                observableDouble.mValue = p.readDouble ();
                return observableDouble;
            }
        case 15:
            {
                ObservableInt observableInt = new ObservableInt ();
                // Reads one int straight into the value.
                observableInt.mValue = p.readInt ();
                return observableInt;
            }
        case 16:
            {
                ObservableShort observableShort = new ObservableShort ();
                // The value is read as a full int and narrowed, keeping its low 16 bits: 70000
                // becomes 4464.
                observableShort.mValue = (short)p.readInt ();
                return observableShort;
            }
        case 17:
            {
                int length = readHeader (p);

                // This local shadows the type field, so inside this branch type means the value
                // read from field 1.
                int type = 0;
                int class_index = 0;
                Intent intent = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        // Assigns the shadowing local, leaving the instance's type field
                        // unchanged.
                        case 1: type = readInt (p, parcel); break;
                        case 2: class_index = readInt (p, parcel); break;
                        case 3: intent = (Intent)readParcelable (p, parcel, Intent.CREATOR); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new zaa (type, class_index, intent));
            }
        case 18:
            {
                int length = readHeader (p);

                int type = 0;
                // Here too a local named type hides the field; zxt is read through zat's creator.
                zat zxt = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 1: type = readInt (p, parcel); break;
                        case 2: zxt  = (zat)readParcelable (p, parcel, zat.CREATOR); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new zai (type, zxt));
            }
        case 19:
            {
                int length = readHeader (p);

                // Only field 2 is read; field 1 or any other id is skipped, so the Bundle stays
                // null unless field 2 is present.
                Bundle order_by_size = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 2: order_by_size = readBundle (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new RemoteMessage (order_by_size));
            }
        case 20:
            {
                int length = readHeader (p);

                // Only fields 2 and 5 are known; the ids between them go to the skip path.
                String irc = null;
                GoogleSignInOptions googleSignInOptions = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        // The string from field 2 goes first and the options from field 5 second.
                        case 2: irc = readString (p, parcel); break;
                        case 5: googleSignInOptions = (GoogleSignInOptions)readParcelable (p, parcel, GoogleSignInOptions.CREATOR); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new SignInConfiguration (irc, googleSignInOptions));
            }
        case 21:
            {
                int length = readHeader (p);

                // Codes 21, 22 and 23 each read one field at id 1 and pass it as the sole
                // constructor argument.
                boolean phone_number = false;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 1: phone_number = readBoolean (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new zzz (phone_number));
            }
        case 22:
            {
                int length = readHeader (p);

                // Stays false unless field 1 is present.
                boolean parent = false;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 1: parent = readBoolean (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new zzad (parent));
            }
        case 23:
            {
                int length = readHeader (p);

                // Stays null unless field 1 is present.
                String date = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 1: date = readString (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new zzag (date));
            }
        case 24:
            {
                int length = readHeader (p);

                // Known ids run from 2 to 12; an id 1 or anything above 12 goes to the skip path.
                PublicKeyCredentialRpEntity rpEntity = null;
                PublicKeyCredentialUserEntity userEntity = null;
                byte[] challenge = null;
                ArrayList parameters = null;
                // Boxed so an absent timeout reaches the constructor as null instead of 0.0.
                Double timeoutSeconds = null;
                ArrayList excludeList = null;
                AuthenticatorSelectionCriteria authenticatorSelection = null;
                // The Integer read at field 9 and the TokenBinding object read at field 10 are
                // separate arguments, passed in that order.
                Integer tokenBinding = null;
                TokenBinding version = null;
                String attestationConveyancePreference = null;
                AuthenticationExtensions displayName = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 2:  rpEntity = (PublicKeyCredentialRpEntity)readParcelable (p, parcel, PublicKeyCredentialRpEntity.CREATOR); break;
                        case 3:  userEntity = (PublicKeyCredentialUserEntity)readParcelable (p, parcel, PublicKeyCredentialUserEntity.CREATOR); break;
                        case 4:  challenge = readByteArray (p, parcel); break;
                        // Field 5 is read as a list of PublicKeyCredentialParameters through their
                        // creator.
                        case 5:  parameters = readTypedList (p, parcel, PublicKeyCredentialParameters.CREATOR); break;
                        case 6:  timeoutSeconds = readDouble (p, parcel); break;
                        case 7:  excludeList = readTypedList (p, parcel, PublicKeyCredentialDescriptor.CREATOR); break;
                        case 8:  authenticatorSelection = (AuthenticatorSelectionCriteria)readParcelable (p, parcel, AuthenticatorSelectionCriteria.CREATOR); break;
                        case 9:  tokenBinding = readInteger (p, parcel); break;
                        case 10: version = (TokenBinding)readParcelable (p, parcel, TokenBinding.CREATOR); break;
                        case 11: attestationConveyancePreference = readString (p, parcel); break;
                        case 12: displayName = (AuthenticationExtensions)readParcelable (p, parcel, AuthenticationExtensions.CREATOR); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                // All eleven values are passed in field-id order 2 through 12.
                skipToEnd (p, length);
                return (new PublicKeyCredentialCreationOptions (rpEntity, userEntity, challenge, parameters, timeoutSeconds, excludeList, authenticatorSelection, tokenBinding, version, attestationConveyancePreference, displayName));
            }
        case 25:
            {
                // Fields 2, 3 and 4 hold a string, a byte array and a list of Transport objects.
                int length = readHeader (p);

                String version = null;
                byte[] challenge = null;
                ArrayList parameters = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 2: version   = readString (p, parcel); break;
                        case 3: challenge = readByteArray (p, parcel); break;
                        // The list is built through Transport's creator.
                        case 4: parameters = readTypedList (p, parcel, Transport.CREATOR); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new PublicKeyCredentialDescriptor (version, challenge, parameters));
            }
        case 26:
            {
                int length = readHeader (p);

                // Nine fields with ids 2 through 10, passed to the constructor in that id order.
                byte[] challenge = null;
                Double timeoutSeconds = null;
                String rpId = null;
                ArrayList allowList = null;
                Integer userVerification = null;
                TokenBinding tokenBinding = null;
                String attestationConveyancePreference = null;
                AuthenticationExtensions displayName = null;
                // Boxed so an absent field 10 reaches the constructor as null.
                Long id = null;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        case 2:  challenge = readByteArray (p, parcel); break;
                        case 3:  timeoutSeconds = readDouble (p, parcel); break;
                        case 4:  rpId = readString (p, parcel); break;
                        case 5:  allowList = readTypedList (p, parcel, PublicKeyCredentialDescriptor.CREATOR); break;
                        case 6:  userVerification = readInteger (p, parcel); break;
                        case 7:  tokenBinding = (TokenBinding)readParcelable (p, parcel, TokenBinding.CREATOR); break;
                        case 8:  attestationConveyancePreference = readString (p, parcel); break;
                        case 9:  displayName = (AuthenticationExtensions)readParcelable (p, parcel, AuthenticationExtensions.CREATOR); break;
                        // The char literal equals 10, matching field 10.
                        case '\n': id = readLong (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                return (new PublicKeyCredentialRequestOptions (challenge, timeoutSeconds, rpId, allowList, userVerification, tokenBinding, attestationConveyancePreference, displayName, id));
            }
        case 27:
            // Codes 27 and 28 read a plain string with no header and turn it into the matching
            // value.
            try
            {
                // The string is passed on as read, null included.
                return PublicKeyCredentialType.fromString (p.readString ());
            }
            catch (UnknownTypeException e)
            {
                // createFromParcel cannot declare the checked exception, so it is wrapped and
                // rethrown unchecked.
                throw new RuntimeException (e);
            }
        case 28:
            try
            {
                // A null string is swapped for an empty one so fromString never receives null.
                String requireResidentKey = p.readString ();
                return ResidentKeyRequirement.fromString (requireResidentKey == null ? "" : requireResidentKey);
            }
            catch (ValueFormatException e)
            {
                // The checked exception from fromString is wrapped so it can leave
                // createFromParcel.
                throw new RuntimeException (e);
            }
        // Reached for every code outside 0 to 28, negative codes included, not only for codes
        // above 28.
        default:
            {
                int length = readHeader (p);

                boolean useCache = false;

                while (p.dataPosition () < length)
                {
                    int parcel = p.readInt ();
                    switch ((char)parcel)
                    {
                        // Field 1 is the only known field; without it the flag stays false.
                        case 1: useCache = readBoolean (p, parcel); break;
                        default: skipUnknownField (p, parcel); break;
                    }
                }

                skipToEnd (p, length);
                // Built even when the record had no fields at all, with the flag false.
                return (new UserVerificationMethodExtension (useCache));
            }
        }
    }
}
