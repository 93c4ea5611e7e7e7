/*
 * Rebuilds FIDO, authentication and Play services result objects from a Parcel, using one Creator
 * class whose constructor argument selects the target type. Kinds 0, 1 and 13 read a single string
 * and pass it to that type's static a method. Every other kind reads int headers in a loop while
 * the parcel position is below the value h0 returned. Each header's low 16 bits pick a field, and
 * after the loop A is called with that same bound. Fields may arrive in any order, and absent
 * fields keep their Java default or null. Each constructor gets its values in ascending
 * field-number order, and newArray maps each kind to the same type that createFromParcel builds.
 */
package app.auth.parcel;

import android.app.PendingIntent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzs;
import com.google.android.gms.fido.fido2.api.common.AttestationConveyancePreference;
import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensionsClientOutputs;
import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensionsCredPropsOutputs;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria;
import com.google.android.gms.fido.fido2.api.common.BrowserPublicKeyCredentialRequestOptions;
import com.google.android.gms.fido.fido2.api.common.FidoAppIdExtension;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;
import com.google.android.gms.fido.fido2.api.common.UvmEntries;
import com.google.android.gms.fido.fido2.api.common.zzay;
import com.google.android.gms.fido.fido2.api.common.zzf;
import com.google.android.gms.fido.fido2.api.common.zzh;
import com.google.android.gms.fido.fido2.api.common.zzq;
import com.google.android.gms.fido.fido2.api.common.zzu;
import com.google.android.gms.fido.u2f.api.common.ChannelIdValue;
import com.google.android.gms.fido.u2f.api.common.ErrorResponseData;
import com.google.android.gms.fido.u2f.api.common.KeyHandle;
import com.google.android.gms.fido.u2f.api.common.ProtocolVersion;
import com.google.android.gms.fido.u2f.api.common.RegisterRequest;
import com.google.android.gms.fido.u2f.api.common.RegisterRequestParams;
import com.google.android.gms.fido.u2f.api.common.RegisteredKey;
import com.google.android.gms.fido.u2f.api.common.SignResponseData;
import com.google.android.gms.internal.auth.zzav;
import com.google.android.gms.internal.auth.zzaz;
import com.google.android.gms.internal.auth.zzbw;

import java.util.ArrayList;

import t9.ProtocolVersionException;
import x6.ParcelReader;

/**
 * Implements the raw Parcelable.Creator, so createFromParcel returns Object and newArray returns
 * Object[]. One class serves 24 target types: kinds 0 to 22 each name one, and the default branch
 * is the 24th.
 */
public final class ParcelableCreators implements Parcelable.Creator {
    /**
     * Selects the branch in both switch statements. It is final and set once in the constructor,
     * so one instance yields the same type on every call. Values 0 to 22 each name a type, and
     * anything else, negatives included, falls through to Status.
     */
    public final int kind;

    /**
     * Takes any int without a range check. An out-of-range value does not fail here; it silently
     * produces Status objects and Status arrays.
     */
    public ParcelableCreators(int i) {
        this.kind = i;
    }

    /**
     * Reads one object of the kind's type starting at the parcel's current position. Each branch
     * returns directly, so no branch falls through into the next one.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The case labels must stay aligned with those in newArray, because both use the same
        // number for the same type.
        switch (this.kind) {
            case 0:
                // This kind has no header loop: the value is one string, so the parcel must hold
                // that string directly at the current position.
                String transportValue = parcel.readString();
                try {
                    return zzay.a(transportValue);
                } catch (TransportFormatException e) {
                    // createFromParcel cannot declare checked exceptions, so a failure from a is
                    // rethrown unchecked with the original as its cause. A string that a rejects
                    // therefore aborts the whole unparceling call.
                    throw new RuntimeException(e);
                }
            case 1:
                // Uses the same single-string pattern as kind 0, but the checked exception caught
                // here is AttestationPreferenceException.
                String preferenceValue = parcel.readString();
                try {
                    return AttestationConveyancePreference.a(preferenceValue);
                } catch (AttestationPreferenceException e) {
                    throw new RuntimeException(e);
                }
            case 2:
                // The value h0 returns bounds the loop below. The while test stops reading once
                // dataPosition reaches it, so fields past that bound are never visited by this
                // branch.
                int outputsEnd = ParcelReader.h0(parcel);
                // All four outputs start null and stay null if their field number never appears,
                // so AuthenticationExtensionsClientOutputs may receive any mix of nulls.
                UvmEntries uvmEntries = null;
                zzf outputsField2 = null;
                AuthenticationExtensionsCredPropsOutputs authenticationExtensionsCredPropsOutputs = null;
                zzh outputsField4 = null;
                while (parcel.dataPosition() < outputsEnd) {
                    int outputsHeader = parcel.readInt();
                    // Casting the header to char keeps only its low 16 bits, and those pick the
                    // field. For example, a header of 0x00200003 selects field 3, while the full
                    // header, upper bits included, still goes to the reader call.
                    switch ((char) outputsHeader) {
                        case 1:
                            // A nested parcelable is rebuilt by passing its own CREATOR to s
                            // together with the header.
                            uvmEntries = (UvmEntries) ParcelReader.s(parcel, outputsHeader, UvmEntries.CREATOR);
                            break;
                        case 2:
                            outputsField2 = (zzf) ParcelReader.s(parcel, outputsHeader, zzf.CREATOR);
                            break;
                        case 3:
                            authenticationExtensionsCredPropsOutputs = (AuthenticationExtensionsCredPropsOutputs) ParcelReader.s(parcel, outputsHeader, AuthenticationExtensionsCredPropsOutputs.CREATOR);
                            break;
                        case 4:
                            outputsField4 = (zzh) ParcelReader.s(parcel, outputsHeader, zzh.CREATOR);
                            break;
                        // Field numbers other than 1 to 4 are not decoded here; the header goes to
                        // e0 instead.
                        default:
                            ParcelReader.e0(parcel, outputsHeader);
                            break;
                    }
                }
                // A is called with the same bound only after the loop ends, and always before the
                // result object is constructed.
                ParcelReader.A(parcel, outputsEnd);
                // If a field number appears twice, the later read overwrites the local, so the
                // last occurrence wins.
                return new AuthenticationExtensionsClientOutputs(uvmEntries, outputsField2, authenticationExtensionsCredPropsOutputs, outputsField4);
            case 3:
                int credPropsEnd = ParcelReader.h0(parcel);
                // Stays false when field 1 is absent from the parcel.
                boolean credPropsFlag = false;
                while (parcel.dataPosition() < credPropsEnd) {
                    int credPropsHeader = parcel.readInt();
                    // Only field 1 is decoded; every other field number goes to e0.
                    if (((char) credPropsHeader) != 1) {
                        ParcelReader.e0(parcel, credPropsHeader);
                    } else {
                        credPropsFlag = ParcelReader.P(parcel, credPropsHeader);
                    }
                }
                ParcelReader.A(parcel, credPropsEnd);
                return new AuthenticationExtensionsCredPropsOutputs(credPropsFlag);
            // zzh takes field 1 as a boolean and field 2 as bytes. The nested ifs test field 1
            // last, which selects the same branches as testing it first.
            case 4:
                int pairEnd = ParcelReader.h0(parcel);
                boolean pairFlag = false;
                byte[] pairBytes = null;
                while (parcel.dataPosition() < pairEnd) {
                    int pairHeader = parcel.readInt();
                    char pairField = (char) pairHeader;
                    if (pairField != 1) {
                        if (pairField != 2) {
                            ParcelReader.e0(parcel, pairHeader);
                        } else {
                            pairBytes = ParcelReader.o(parcel, pairHeader);
                        }
                    } else {
                        pairFlag = ParcelReader.P(parcel, pairHeader);
                    }
                }
                ParcelReader.A(parcel, pairEnd);
                return new zzh(pairFlag, pairBytes);
            // Numbering starts at 2 in this layout. A field 1, if present, is treated like any
            // unknown number and goes to e0.
            case 5:
                int attestationEnd = ParcelReader.h0(parcel);
                byte[] attestationFirstBytes = null;
                byte[] attestationSecondBytes = null;
                byte[] attestationThirdBytes = null;
                String[] attestationStrings = null;
                while (parcel.dataPosition() < attestationEnd) {
                    int attestationHeader = parcel.readInt();
                    char attestationField = (char) attestationHeader;
                    if (attestationField == 2) {
                        attestationFirstBytes = ParcelReader.o(parcel, attestationHeader);
                    } else if (attestationField == 3) {
                        attestationSecondBytes = ParcelReader.o(parcel, attestationHeader);
                    } else if (attestationField == 4) {
                        attestationThirdBytes = ParcelReader.o(parcel, attestationHeader);
                    } else if (attestationField != 5) {
                        ParcelReader.e0(parcel, attestationHeader);
                    } else {
                        // Field 5 is read with u into a String array, unlike the three byte arrays
                        // held in fields 2 to 4.
                        attestationStrings = ParcelReader.u(parcel, attestationHeader);
                    }
                }
                ParcelReader.A(parcel, attestationEnd);
                return new AuthenticatorAttestationResponse(attestationFirstBytes, attestationSecondBytes, attestationThirdBytes, attestationStrings);
            case 6:
                int criteriaEnd = ParcelReader.h0(parcel);
                String criteriaFirstString = null;
                // Declared as a boxed Boolean so the result can be null as well as true or false.
                // It stays null if field 3 never appears.
                Boolean criteriaFlag = null;
                String criteriaSecondString = null;
                String criteriaThirdString = null;
                while (parcel.dataPosition() < criteriaEnd) {
                    int criteriaHeader = parcel.readInt();
                    char criteriaField = (char) criteriaHeader;
                    if (criteriaField == 2) {
                        criteriaFirstString = ParcelReader.t(parcel, criteriaHeader);
                    } else if (criteriaField == 3) {
                        // Reads a size for field 3 rather than its value. A size of 0 means the
                        // flag was written as null, which keeps null distinct from false.
                        int criteriaFlagSize = ParcelReader.a0(parcel, criteriaHeader);
                        if (criteriaFlagSize == 0) {
                            criteriaFlag = null;
                        } else {
                            // j0 is given the size and 4 before the single readInt that follows.
                            ParcelReader.j0(parcel, criteriaFlagSize, 4);
                            // Any nonzero int becomes TRUE. For example, a stored 1 or -1 gives
                            // TRUE, and 0 gives FALSE.
                            criteriaFlag = Boolean.valueOf(parcel.readInt() != 0);
                        }
                    } else if (criteriaField == 4) {
                        criteriaSecondString = ParcelReader.t(parcel, criteriaHeader);
                    } else if (criteriaField != 5) {
                        ParcelReader.e0(parcel, criteriaHeader);
                    } else {
                        criteriaThirdString = ParcelReader.t(parcel, criteriaHeader);
                    }
                }
                ParcelReader.A(parcel, criteriaEnd);
                // The arguments follow field order 2, 3, 4, 5: the string, the nullable flag, then
                // the two later strings.
                return new AuthenticatorSelectionCriteria(criteriaFirstString, criteriaFlag, criteriaSecondString, criteriaThirdString);
            case 7:
                // The request options, the Uri and the bytes come from fields 2, 3 and 4. Each
                // stays null if its field is absent.
                int browserEnd = ParcelReader.h0(parcel);
                PublicKeyCredentialRequestOptions publicKeyCredentialRequestOptions = null;
                Uri uri = null;
                byte[] browserBytes = null;
                while (parcel.dataPosition() < browserEnd) {
                    int browserHeader = parcel.readInt();
                    char browserField = (char) browserHeader;
                    if (browserField == 2) {
                        // The options and the Uri are each rebuilt through their type's own
                        // CREATOR.
                        publicKeyCredentialRequestOptions = (PublicKeyCredentialRequestOptions) ParcelReader.s(parcel, browserHeader, PublicKeyCredentialRequestOptions.CREATOR);
                    } else if (browserField == 3) {
                        uri = (Uri) ParcelReader.s(parcel, browserHeader, Uri.CREATOR);
                    } else if (browserField != 4) {
                        ParcelReader.e0(parcel, browserHeader);
                    } else {
                        browserBytes = ParcelReader.o(parcel, browserHeader);
                    }
                }
                ParcelReader.A(parcel, browserEnd);
                return new BrowserPublicKeyCredentialRequestOptions(publicKeyCredentialRequestOptions, uri, browserBytes);
            case 8:
                int numberedEnd = ParcelReader.h0(parcel);
                // The long defaults to 0 when field 1 is missing; otherwise Y supplies it.
                long numberedValue = 0;
                byte[] numberedFirstBytes = null;
                byte[] numberedSecondBytes = null;
                byte[] numberedThirdBytes = null;
                while (parcel.dataPosition() < numberedEnd) {
                    int numberedHeader = parcel.readInt();
                    char numberedField = (char) numberedHeader;
                    if (numberedField == 1) {
                        numberedValue = ParcelReader.Y(parcel, numberedHeader);
                    } else if (numberedField == 2) {
                        numberedFirstBytes = ParcelReader.o(parcel, numberedHeader);
                    } else if (numberedField == 3) {
                        numberedSecondBytes = ParcelReader.o(parcel, numberedHeader);
                    } else if (numberedField != 4) {
                        ParcelReader.e0(parcel, numberedHeader);
                    } else {
                        numberedThirdBytes = ParcelReader.o(parcel, numberedHeader);
                    }
                }
                ParcelReader.A(parcel, numberedEnd);
                return new zzq(numberedValue, numberedFirstBytes, numberedSecondBytes, numberedThirdBytes);
            case 9:
                // Has the same single-boolean layout as kind 3, but the result is built as zzu.
                int flagEnd = ParcelReader.h0(parcel);
                boolean flagValue = false;
                while (parcel.dataPosition() < flagEnd) {
                    int flagHeader = parcel.readInt();
                    if (((char) flagHeader) != 1) {
                        ParcelReader.e0(parcel, flagHeader);
                    } else {
                        flagValue = ParcelReader.P(parcel, flagHeader);
                    }
                }
                ParcelReader.A(parcel, flagEnd);
                return new zzu(flagValue);
            case 10:
                // Only field 2 is decoded. A parcel without it passes null to FidoAppIdExtension.
                int appIdEnd = ParcelReader.h0(parcel);
                String appId = null;
                while (parcel.dataPosition() < appIdEnd) {
                    int appIdHeader = parcel.readInt();
                    if (((char) appIdHeader) != 2) {
                        ParcelReader.e0(parcel, appIdHeader);
                    } else {
                        appId = ParcelReader.t(parcel, appIdHeader);
                    }
                }
                ParcelReader.A(parcel, appIdEnd);
                return new FidoAppIdExtension(appId);
            case 11:
                int channelEnd = ParcelReader.h0(parcel);
                String channelFirstString = null;
                // The int comes from field 2 even though it is declared between the two strings.
                // The constructor takes it first, matching the field order 2, 3, 4.
                int channelNumber = 0;
                String channelSecondString = null;
                while (parcel.dataPosition() < channelEnd) {
                    int channelHeader = parcel.readInt();
                    char channelField = (char) channelHeader;
                    if (channelField == 2) {
                        channelNumber = ParcelReader.W(parcel, channelHeader);
                    } else if (channelField == 3) {
                        channelFirstString = ParcelReader.t(parcel, channelHeader);
                    } else if (channelField != 4) {
                        ParcelReader.e0(parcel, channelHeader);
                    } else {
                        channelSecondString = ParcelReader.t(parcel, channelHeader);
                    }
                }
                ParcelReader.A(parcel, channelEnd);
                return new ChannelIdValue(channelNumber, channelFirstString, channelSecondString);
            case 12:
                int errorEnd = ParcelReader.h0(parcel);
                String errorMessage = null;
                // The code in field 2 comes before the message in field 3, so errorCode is the
                // first constructor argument. It defaults to 0 if absent.
                int errorCode = 0;
                while (parcel.dataPosition() < errorEnd) {
                    int errorHeader = parcel.readInt();
                    char errorField = (char) errorHeader;
                    if (errorField == 2) {
                        errorCode = ParcelReader.W(parcel, errorHeader);
                    } else if (errorField != 3) {
                        ParcelReader.e0(parcel, errorHeader);
                    } else {
                        errorMessage = ParcelReader.t(parcel, errorHeader);
                    }
                }
                ParcelReader.A(parcel, errorEnd);
                return new ErrorResponseData(errorCode, errorMessage);
            case 13:
                // Uses the same single-string pattern as kinds 0 and 1, with
                // ProtocolVersionException wrapped in a RuntimeException.
                String versionValue = parcel.readString();
                try {
                    return ProtocolVersion.a(versionValue);
                } catch (ProtocolVersionException e) {
                    throw new RuntimeException(e);
                }
            case 14:
                int registerEnd = ParcelReader.h0(parcel);
                // The Integer and Double locals are boxed, so an absent field 2 or 3 reaches
                // RegisterRequestParams as null rather than 0.
                Integer registerInteger = null;
                Double registerDouble = null;
                Uri registerUri = null;
                ArrayList registerRequests = null;
                ArrayList registeredKeys = null;
                ChannelIdValue channelIdValue = null;
                String registerString = null;
                while (parcel.dataPosition() < registerEnd) {
                    int registerHeader = parcel.readInt();
                    switch ((char) registerHeader) {
                        case 2:
                            registerInteger = ParcelReader.X(parcel, registerHeader);
                            break;
                        case 3:
                            registerDouble = ParcelReader.S(parcel, registerHeader);
                            break;
                        case 4:
                            registerUri = (Uri) ParcelReader.s(parcel, registerHeader, Uri.CREATOR);
                            break;
                        case 5:
                            // Both lists are built by x from the element type's CREATOR. The
                            // locals use the raw ArrayList type, so no element type is checked
                            // here.
                            registerRequests = ParcelReader.x(parcel, registerHeader, RegisterRequest.CREATOR);
                            break;
                        case 6:
                            registeredKeys = ParcelReader.x(parcel, registerHeader, RegisteredKey.CREATOR);
                            break;
                        case 7:
                            // The ChannelIdValue is rebuilt through its CREATOR, which is the same
                            // kind of nested read as in kind 7.
                            channelIdValue = (ChannelIdValue) ParcelReader.s(parcel, registerHeader, ChannelIdValue.CREATOR);
                            break;
                        // '\b' is the char with value 8, so this case handles field 8, the
                        // trailing string argument.
                        case '\b':
                            registerString = ParcelReader.t(parcel, registerHeader);
                            break;
                        default:
                            ParcelReader.e0(parcel, registerHeader);
                            break;
                    }
                }
                ParcelReader.A(parcel, registerEnd);
                return new RegisterRequestParams(registerInteger, registerDouble, registerUri, registerRequests, registeredKeys, channelIdValue, registerString);
            case 15:
                int keyEnd = ParcelReader.h0(parcel);
                KeyHandle keyHandle = null;
                String keyFirstString = null;
                String keySecondString = null;
                while (parcel.dataPosition() < keyEnd) {
                    int keyHeader = parcel.readInt();
                    char keyField = (char) keyHeader;
                    if (keyField == 2) {
                        // KeyHandle is a nested parcelable read through its CREATOR. The two
                        // strings come from fields 3 and 4.
                        keyHandle = (KeyHandle) ParcelReader.s(parcel, keyHeader, KeyHandle.CREATOR);
                    } else if (keyField == 3) {
                        keyFirstString = ParcelReader.t(parcel, keyHeader);
                    } else if (keyField != 4) {
                        ParcelReader.e0(parcel, keyHeader);
                    } else {
                        keySecondString = ParcelReader.t(parcel, keyHeader);
                    }
                }
                ParcelReader.A(parcel, keyEnd);
                return new RegisteredKey(keyHandle, keyFirstString, keySecondString);
            case 16:
                int signEnd = ParcelReader.h0(parcel);
                byte[] signFirstBytes = null;
                String signString = null;
                byte[] signSecondBytes = null;
                byte[] signThirdBytes = null;
                while (parcel.dataPosition() < signEnd) {
                    int signHeader = parcel.readInt();
                    // Fields 2 to 5 are bytes, a string, bytes and bytes, and they map in that
                    // order onto the SignResponseData arguments.
                    char signField = (char) signHeader;
                    if (signField == 2) {
                        signFirstBytes = ParcelReader.o(parcel, signHeader);
                    } else if (signField == 3) {
                        signString = ParcelReader.t(parcel, signHeader);
                    } else if (signField == 4) {
                        signSecondBytes = ParcelReader.o(parcel, signHeader);
                    } else if (signField != 5) {
                        ParcelReader.e0(parcel, signHeader);
                    } else {
                        signThirdBytes = ParcelReader.o(parcel, signHeader);
                    }
                }
                ParcelReader.A(parcel, signEnd);
                return new SignResponseData(signFirstBytes, signString, signSecondBytes, signThirdBytes);
            case 17:
                int numberedTextEnd = ParcelReader.h0(parcel);
                String numberedTextString = null;
                int numberedTextNumber = 0;
                while (parcel.dataPosition() < numberedTextEnd) {
                    int numberedTextHeader = parcel.readInt();
                    char numberedTextField = (char) numberedTextHeader;
                    if (numberedTextField == 1) {
                        // Field 1 is read with W, but its value is not stored. Only fields 2 and 3
                        // are passed to zzav.
                        ParcelReader.W(parcel, numberedTextHeader);
                    } else if (numberedTextField == 2) {
                        numberedTextString = ParcelReader.t(parcel, numberedTextHeader);
                    } else if (numberedTextField != 3) {
                        ParcelReader.e0(parcel, numberedTextHeader);
                    } else {
                        // The int passed to zzav comes from field 3, not field 1.
                        numberedTextNumber = ParcelReader.W(parcel, numberedTextHeader);
                    }
                }
                ParcelReader.A(parcel, numberedTextEnd);
                return new zzav(numberedTextString, numberedTextNumber);
            case 18:
                int textBytesEnd = ParcelReader.h0(parcel);
                String textBytesString = null;
                byte[] textBytesData = null;
                while (parcel.dataPosition() < textBytesEnd) {
                    int textBytesHeader = parcel.readInt();
                    char textBytesField = (char) textBytesHeader;
                    if (textBytesField == 1) {
                        // As in kind 17, field 1 is read with W and not stored. zzaz receives only
                        // the string from field 2 and the bytes from field 3.
                        ParcelReader.W(parcel, textBytesHeader);
                    } else if (textBytesField == 2) {
                        textBytesString = ParcelReader.t(parcel, textBytesHeader);
                    } else if (textBytesField != 3) {
                        ParcelReader.e0(parcel, textBytesHeader);
                    } else {
                        textBytesData = ParcelReader.o(parcel, textBytesHeader);
                    }
                }
                ParcelReader.A(parcel, textBytesEnd);
                return new zzaz(textBytesString, textBytesData);
            case 19:
                int codeTextEnd = ParcelReader.h0(parcel);
                String codeTextString = null;
                int codeTextNumber = 0;
                while (parcel.dataPosition() < codeTextEnd) {
                    int codeTextHeader = parcel.readInt();
                    char codeTextField = (char) codeTextHeader;
                    if (codeTextField == 1) {
                        // Here field 1 is kept. It becomes the first zzbw argument, followed by
                        // the string from field 2.
                        codeTextNumber = ParcelReader.W(parcel, codeTextHeader);
                    } else if (codeTextField != 2) {
                        ParcelReader.e0(parcel, codeTextHeader);
                    } else {
                        codeTextString = ParcelReader.t(parcel, codeTextHeader);
                    }
                }
                ParcelReader.A(parcel, codeTextEnd);
                return new zzbw(codeTextNumber, codeTextString);
            case 20:
                int connectionEnd = ParcelReader.h0(parcel);
                // The locals are declared out of field order, but ConnectionResult receives field
                // 1, field 2, the PendingIntent from field 3 and the string from field 4, in that
                // order.
                int connectionSecondNumber = 0;
                PendingIntent pendingIntent = null;
                String connectionString = null;
                int connectionFirstNumber = 0;
                while (parcel.dataPosition() < connectionEnd) {
                    int connectionHeader = parcel.readInt();
                    char connectionField = (char) connectionHeader;
                    if (connectionField == 1) {
                        connectionFirstNumber = ParcelReader.W(parcel, connectionHeader);
                    } else if (connectionField == 2) {
                        connectionSecondNumber = ParcelReader.W(parcel, connectionHeader);
                    } else if (connectionField == 3) {
                        // The PendingIntent is rebuilt through PendingIntent.CREATOR and stays
                        // null if field 3 is absent.
                        pendingIntent = (PendingIntent) ParcelReader.s(parcel, connectionHeader, PendingIntent.CREATOR);
                    } else if (connectionField != 4) {
                        ParcelReader.e0(parcel, connectionHeader);
                    } else {
                        connectionString = ParcelReader.t(parcel, connectionHeader);
                    }
                }
                ParcelReader.A(parcel, connectionEnd);
                return new ConnectionResult(connectionFirstNumber, connectionSecondNumber, pendingIntent, connectionString);
            case 21:
                int binderFlagsEnd = ParcelReader.h0(parcel);
                // First to Fourth number the booleans among themselves, not by field. They come
                // from fields 2, 3, 5 and 6, while the string is field 1 and the IBinder is field
                // 4.
                boolean binderFlagsFirst = false;
                boolean binderFlagsSecond = false;
                boolean binderFlagsThird = false;
                boolean binderFlagsFourth = false;
                String binderFlagsString = null;
                IBinder iBinder = null;
                while (parcel.dataPosition() < binderFlagsEnd) {
                    int binderFlagsHeader = parcel.readInt();
                    switch ((char) binderFlagsHeader) {
                        case 1:
                            binderFlagsString = ParcelReader.t(parcel, binderFlagsHeader);
                            break;
                        case 2:
                            binderFlagsFirst = ParcelReader.P(parcel, binderFlagsHeader);
                            break;
                        case 3:
                            binderFlagsSecond = ParcelReader.P(parcel, binderFlagsHeader);
                            break;
                        case 4:
                            // V supplies the IBinder for field 4. It stays null when that field is
                            // absent.
                            iBinder = ParcelReader.V(parcel, binderFlagsHeader);
                            break;
                        case 5:
                            binderFlagsThird = ParcelReader.P(parcel, binderFlagsHeader);
                            break;
                        case 6:
                            binderFlagsFourth = ParcelReader.P(parcel, binderFlagsHeader);
                            break;
                        default:
                            ParcelReader.e0(parcel, binderFlagsHeader);
                            break;
                    }
                }
                ParcelReader.A(parcel, binderFlagsEnd);
                // The arguments follow field numbers 1 to 6, so the IBinder sits between the
                // second and third booleans.
                return new zzo(binderFlagsString, binderFlagsFirst, binderFlagsSecond, iBinder, binderFlagsThird, binderFlagsFourth);
            case 22:
                // Unlike kind 21, the string in field 1 and the binder in field 2 come before both
                // flags, which are fields 3 and 4.
                int binderQueryEnd = ParcelReader.h0(parcel);
                boolean binderQueryFirstFlag = false;
                String binderQueryString = null;
                IBinder binderQueryBinder = null;
                boolean binderQuerySecondFlag = false;
                while (parcel.dataPosition() < binderQueryEnd) {
                    int binderQueryHeader = parcel.readInt();
                    char binderQueryField = (char) binderQueryHeader;
                    if (binderQueryField == 1) {
                        binderQueryString = ParcelReader.t(parcel, binderQueryHeader);
                    } else if (binderQueryField == 2) {
                        binderQueryBinder = ParcelReader.V(parcel, binderQueryHeader);
                    } else if (binderQueryField == 3) {
                        binderQueryFirstFlag = ParcelReader.P(parcel, binderQueryHeader);
                    } else if (binderQueryField != 4) {
                        ParcelReader.e0(parcel, binderQueryHeader);
                    } else {
                        binderQuerySecondFlag = ParcelReader.P(parcel, binderQueryHeader);
                    }
                }
                ParcelReader.A(parcel, binderQueryEnd);
                // zzs receives field 1, field 2, field 3 and field 4 in that order. Both booleans
                // default to false.
                return new zzs(binderQueryString, binderQueryBinder, binderQueryFirstFlag, binderQuerySecondFlag);
            default:
                // Reached for kind 23 and for every value outside 0 to 22, negatives included. It
                // builds Status from a code, a message, a PendingIntent and a nested
                // ConnectionResult.
                int statusEnd = ParcelReader.h0(parcel);
                String statusMessage = null;
                ConnectionResult connectionResult = null;
                PendingIntent statusIntent = null;
                // The status code defaults to 0 when field 1 is absent.
                int statusCode = 0;
                while (parcel.dataPosition() < statusEnd) {
                    int statusHeader = parcel.readInt();
                    char statusField = (char) statusHeader;
                    if (statusField == 1) {
                        statusCode = ParcelReader.W(parcel, statusHeader);
                    } else if (statusField == 2) {
                        statusMessage = ParcelReader.t(parcel, statusHeader);
                    } else if (statusField == 3) {
                        statusIntent = (PendingIntent) ParcelReader.s(parcel, statusHeader, PendingIntent.CREATOR);
                    } else if (statusField != 4) {
                        ParcelReader.e0(parcel, statusHeader);
                    } else {
                        // Field 4 holds a nested ConnectionResult read through
                        // ConnectionResult.CREATOR, not through this class.
                        connectionResult = (ConnectionResult) ParcelReader.s(parcel, statusHeader, ConnectionResult.CREATOR);
                    }
                }
                ParcelReader.A(parcel, statusEnd);
                // The arguments follow field order 1 to 4, even though the locals are declared in
                // a different order.
                return new Status(statusCode, statusMessage, statusIntent, connectionResult);
        }
    }

    /**
     * Allocates a typed array of length i for the kind. If this mapping drifted from
     * createFromParcel, storing a created object would throw ArrayStoreException. A negative i
     * throws NegativeArraySizeException, and 0 gives an empty array.
     */
    @Override
    public final Object[] newArray(int i) {
        // Each case must name the same type that the matching createFromParcel case builds.
        switch (this.kind) {
            case 0:
                return new zzay[i];
            case 1:
                return new AttestationConveyancePreference[i];
            case 2:
                return new AuthenticationExtensionsClientOutputs[i];
            case 3:
                return new AuthenticationExtensionsCredPropsOutputs[i];
            case 4:
                return new zzh[i];
            case 5:
                return new AuthenticatorAttestationResponse[i];
            case 6:
                return new AuthenticatorSelectionCriteria[i];
            case 7:
                return new BrowserPublicKeyCredentialRequestOptions[i];
            case 8:
                return new zzq[i];
            case 9:
                return new zzu[i];
            case 10:
                return new FidoAppIdExtension[i];
            case 11:
                return new ChannelIdValue[i];
            case 12:
                return new ErrorResponseData[i];
            case 13:
                return new ProtocolVersion[i];
            case 14:
                return new RegisterRequestParams[i];
            case 15:
                return new RegisteredKey[i];
            case 16:
                return new SignResponseData[i];
            case 17:
                return new zzav[i];
            case 18:
                return new zzaz[i];
            case 19:
                return new zzbw[i];
            case 20:
                return new ConnectionResult[i];
            case 21:
                return new zzo[i];
            case 22:
                return new zzs[i];
            // Mirrors the Status fallback in createFromParcel for every kind outside 0 to 22.
            default:
                return new Status[i];
        }
    }
}
