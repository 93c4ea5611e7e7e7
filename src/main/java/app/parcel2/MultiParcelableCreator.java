/*
 * Rebuilds many different Parcelable value types from Android Parcels through a single
 * Parcelable.Creator whose behaviour is fixed by an integer kind given at construction.
 * createFromParcel switches on that kind. Most branches read a block header that yields an end
 * position, then loop over field headers, dispatch on the field id in each header's low 16 bits,
 * keep defaults for absent fields, skip unknown ids, and check the final position before calling
 * the target constructor. Kinds 13 to 17 and 21 instead read a bare primitive or string. newArray
 * switches on the same kind, and any kind outside 0 to 28 takes the TokenBinding branch in both
 * methods.
 */
package app.parcel2;

import android.app.PendingIntent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableChar;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ObservableLong;

import com.google.android.gms.auth.AccountChangeEvent;
import com.google.android.gms.auth.AccountChangeEventsResponse;
import com.google.android.gms.auth.api.accounttransfer.DeviceMetaData;
import com.google.android.gms.auth.api.accounttransfer.zzo;
import com.google.android.gms.auth.api.accounttransfer.zzs;
import com.google.android.gms.auth.api.accounttransfer.zzu;
import com.google.android.gms.auth.api.accounttransfer.zzw;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenRequest;
import com.google.android.gms.auth.api.identity.SavePasswordRequest;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.identity.SignInPassword;
import com.google.android.gms.auth.api.proxy.ProxyRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.fido.fido2.api.common.Attachment;
import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensionsClientOutputs;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse;
import com.google.android.gms.fido.fido2.api.common.GoogleThirdPartyPaymentExtension;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity;
import com.google.android.gms.fido.fido2.api.common.TokenBinding;
import com.google.android.gms.fido.fido2.api.common.zzab;
import com.google.android.gms.fido.fido2.api.common.zzai;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import java.util.ArrayList;
import java.util.HashSet;

import attachments.AttachmentException;
import parcels.ParcelReader;
import parsing.ParcelOverreadException;
import app.lambdas.StringFormatter;
import text.DataBuilder;
import transports.UnsupportedTransportException;

/**
 * The class holds no state besides kind, so one instance serves exactly one target type for its
 * whole life.
 */
public final class MultiParcelableCreator implements Parcelable.Creator {
   /**
    * Chooses both the type createFromParcel builds and the element type newArray allocates. Values
    * 0 to 28 each have their own branch. Every other value, negatives included, is treated as the
    * TokenBinding kind.
    */
   public final int kind;

   /**
    * No range check is made here, so an unexpected kind only shows up later as the default branch.
    */
   public MultiParcelableCreator(int kind) {
      this.kind = kind;
   }

   /**
    * Reads one object of the kind's type, starting at the parcel's current position. It leaves the
    * position after the consumed data so the caller can go on reading whatever follows.
    */
   @Override
   public final Object createFromParcel(Parcel parcel) {
      // Each branch must consume exactly the bytes its writer produced. Field order inside a block
      // does not matter because every header carries its own id. A repeated id simply overwrites
      // the earlier value.
      switch(this.kind) {
      case 0: {
         // readHeader consumes the block header and returns the absolute position where this
         // object's fields stop. The field loop runs until the position reaches it.
         int end = ParcelReader.readHeader(parcel);
         float zoom = 0.0F;
         float tilt = 0.0F;
         float bearing = 0.0F;

         // Fields may arrive in any order or not at all. Each missing one keeps the 0.0F default
         // set above.
         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Casting to char keeps only the low 16 bits of the header, which act as the field id.
            // For example, a header of 0x00080003 casts to 3 and is read as tilt. The full header
            // is still passed to each reader.
            switch((char)header) {
            case 2:
               zoom = ParcelReader.readFloat(parcel, header);
               break;
            case 3:
               tilt = ParcelReader.readFloat(parcel, header);
               break;
            case 4:
               bearing = ParcelReader.readFloat(parcel, header);
               break;
            default:
               // Unknown ids are skipped rather than rejected, so a block carrying extra fields
               // still parses.
               ParcelReader.skipField(parcel, header);
            }
         }

         // Called once the loop exits, which happens only when the position is at or past end.
         // Cases 4 and 5 write out an inline check of this kind that throws when the position
         // differs from end.
         ParcelReader.validateEnd(parcel, end);
         return new StreetViewPanoramaCamera(zoom, tilt, bearing);
      }
      // Builds a StreetViewPanoramaLocation. links, position and panoId each stay null when their
      // id is absent.
      case 1: {
         int end = ParcelReader.readHeader(parcel);
         StreetViewPanoramaLink[] links = null;
         LatLng position = null;
         String panoId = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch((char)header) {
            case 2:
               // The result is cast to the link array type. The element CREATOR passed in decides
               // how each element is rebuilt.
               links = (StreetViewPanoramaLink[])ParcelReader.readTypedArray(parcel, header, StreetViewPanoramaLink.CREATOR);
               break;
            case 3:
               // The LatLng is rebuilt through its own CREATOR from within this field, and the
               // result is cast back.
               position = (LatLng)ParcelReader.readParcelable(parcel, header, LatLng.CREATOR);
               break;
            case 4:
               panoId = ParcelReader.readString(parcel, header);
               break;
            default:
               ParcelReader.skipField(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new StreetViewPanoramaLocation(links, position, panoId);
      }
      case 2: {
         int end = ParcelReader.readHeader(parcel);
         long timestamp = 0L;
         String accountName = null;
         String changeData = null;
         int version = 0;
         int changeType = 0;
         int eventIndex = 0;

         // Ids 1 to 6 are version, timestamp, accountName, changeType, eventIndex and changeData,
         // which is the same order the AccountChangeEvent constructor takes them. Numeric fields
         // default to 0 and strings to null.
         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch((char)header) {
            case 1:
               version = ParcelReader.readInt(parcel, header);
               break;
            case 2:
               timestamp = ParcelReader.readLong(parcel, header);
               break;
            case 3:
               accountName = ParcelReader.readString(parcel, header);
               break;
            case 4:
               changeType = ParcelReader.readInt(parcel, header);
               break;
            case 5:
               eventIndex = ParcelReader.readInt(parcel, header);
               break;
            case 6:
               changeData = ParcelReader.readString(parcel, header);
               break;
            default:
               ParcelReader.skipField(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new AccountChangeEvent(version, timestamp, accountName, changeType, eventIndex, changeData);
      }
      case 3: {
         int end = ParcelReader.readHeader(parcel);
         ArrayList events = null;
         int version = 0;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch((char)header) {
            case 1:
               version = ParcelReader.readInt(parcel, header);
               break;
            case 2:
               // Each list entry is rebuilt through AccountChangeEvent.CREATOR. events stays null,
               // not empty, when id 2 never appears.
               events = ParcelReader.readTypedList(parcel, header, AccountChangeEvent.CREATOR);
               break;
            default:
               ParcelReader.skipField(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new AccountChangeEventsResponse(version, events);
      }
      case 4: {
         int end = ParcelReader.readHeader(parcel);
         // ids of the fields present in the parcel
         HashSet<Integer> indicators = new HashSet<>();
         int version = 0;
         ArrayList items = null;
         zzs details = null;
         int status = 0;

         // Unlike the switch-based branches, the loop below nests if tests on the char id, which
         // behaves the same as a switch over ids 1 to 4.
         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            // Each recognised id is also added to indicators. This lets indicators record which
            // values handed to zzo came from the parcel rather than from the defaults. A block
            // holding ids 3 and 1 yields indicators {1, 3}, with status and version set and items
            // and details left null.
            if (fieldId != 1) {
               if (fieldId != 2) {
                  if (fieldId != 3) {
                     if (fieldId != 4) {
                        // Skipped ids are never added to indicators.
                        ParcelReader.skipField(parcel, header);
                     } else {
                        Parcelable parcelable = ParcelReader.readParcelable(parcel, header, zzs.CREATOR);
                        details = (zzs)parcelable;
                        indicators.add(4);
                     }
                  } else {
                     status = ParcelReader.readInt(parcel, header);
                     indicators.add(3);
                  }
               } else {
                  // Each list element is rebuilt through zzu.CREATOR, which is this same class's
                  // kind 5 only if zzu.CREATOR is an instance built with kind 5.
                  items = ParcelReader.readTypedList(parcel, header, zzu.CREATOR);
                  indicators.add(2);
               }
            } else {
               version = ParcelReader.readInt(parcel, header);
               indicators.add(1);
            }
         }

         // The loop only stops once the position is at or past end, so this throws exactly when
         // the last field ran beyond the block. The exception receives both the message and the
         // parcel.
         if (parcel.dataPosition() != end) {
            String message = StringFormatter.format(end, "Overread allowed size end=");
            throw new ParcelOverreadException(message, parcel);
         }

         // indicators goes to zzo alongside the values. Because it is a set, a duplicated id is
         // recorded only once.
         return new zzo(indicators, version, items, status, details);
      }
      case 5: {
         int end = ParcelReader.readHeader(parcel);
         // ids of the fields present in the parcel
         HashSet<Integer> indicators = new HashSet<>();
         int version = 0;
         zzw info = null;
         String firstString = null;
         String secondString = null;
         String thirdString = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            // Same pattern as case 4 with ids 1 to 5: version, a nested zzw, then three strings in
            // id order. Each recognised id is added to indicators.
            if (fieldId != 1) {
               if (fieldId != 2) {
                  if (fieldId != 3) {
                     if (fieldId != 4) {
                        if (fieldId != 5) {
                           ParcelReader.skipField(parcel, header);
                        } else {
                           thirdString = ParcelReader.readString(parcel, header);
                           indicators.add(5);
                        }
                     } else {
                        secondString = ParcelReader.readString(parcel, header);
                        indicators.add(4);
                     }
                  } else {
                     firstString = ParcelReader.readString(parcel, header);
                     indicators.add(3);
                  }
               } else {
                  // zzw.CREATOR rebuilds the nested object. The result is cast and kept as info,
                  // and stays null when id 2 is absent.
                  Parcelable parcelable = ParcelReader.readParcelable(parcel, header, zzw.CREATOR);
                  info = (zzw)parcelable;
                  indicators.add(2);
               }
            } else {
               version = ParcelReader.readInt(parcel, header);
               indicators.add(1);
            }
         }

         // Same inline end check as case 4. It throws only when the final field carried the
         // position past end.
         if (parcel.dataPosition() != end) {
            String message = StringFormatter.format(end, "Overread allowed size end=");
            throw new ParcelOverreadException(message, parcel);
         }

         return new zzu(indicators, version, info, firstString, secondString, thirdString);
      }
      case 6: {
         int end = ParcelReader.readHeader(parcel);
         boolean flag = false;
         boolean otherFlag = false;
         long time = 0L;
         int version = 0;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            // Ids 1 to 4 fill version, flag, time and otherFlag, passed to DeviceMetaData in that
            // order. Unlike cases 4 and 5, nothing records which ids were present.
            if (fieldId != 1) {
               if (fieldId != 2) {
                  if (fieldId != 3) {
                     if (fieldId != 4) {
                        ParcelReader.skipField(parcel, header);
                     } else {
                        otherFlag = ParcelReader.readBoolean(parcel, header);
                     }
                  } else {
                     time = ParcelReader.readLong(parcel, header);
                  }
               } else {
                  flag = ParcelReader.readBoolean(parcel, header);
               }
            } else {
               version = ParcelReader.readInt(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new DeviceMetaData(version, flag, time, otherFlag);
      }
      case 7: {
         int end = ParcelReader.readHeader(parcel);
         String serverAuthCode = null;
         String accessToken = null;
         String idToken = null;
         ArrayList scopes = null;
         GoogleSignInAccount account = null;
         PendingIntent pendingIntent = null;

         // Ids 1 to 6 are passed to AuthorizationResult in id order. Every field defaults to null,
         // so an empty block yields an object with all six arguments null.
         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch((char)header) {
            case 1:
               serverAuthCode = ParcelReader.readString(parcel, header);
               break;
            case 2:
               accessToken = ParcelReader.readString(parcel, header);
               break;
            case 3:
               idToken = ParcelReader.readString(parcel, header);
               break;
            case 4:
               // scopes comes back as a list of strings. It stays null rather than empty if id 4
               // is missing.
               scopes = ParcelReader.readStringList(parcel, header);
               break;
            case 5:
               // parcelable is declared here and reused under id 6, because all cases of one
               // switch share a single scope. Each path assigns it before use.
               Parcelable parcelable = ParcelReader.readParcelable(parcel, header, GoogleSignInAccount.CREATOR);
               account = (GoogleSignInAccount)parcelable;
               break;
            case 6:
               parcelable = ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
               pendingIntent = (PendingIntent)parcelable;
               break;
            default:
               ParcelReader.skipField(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new AuthorizationResult(serverAuthCode, accessToken, idToken, scopes, account, pendingIntent);
      }
      case 8: {
         int end = ParcelReader.readHeader(parcel);
         int theme = 0;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Only id 1 is recognised. Any other field is skipped, so theme stays 0 when id 1 is
            // absent.
            if ((char)header != 1) {
               ParcelReader.skipField(parcel, header);
            } else {
               theme = ParcelReader.readInt(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new GetPhoneNumberHintIntentRequest(theme);
      }
      case 9: {
         int end = ParcelReader.readHeader(parcel);
         int theme = 0;
         // Held as Parcelable and cast to PendingIntent both when read and at construction. A null
         // stays null through both casts.
         Parcelable pendingIntent = null;
         String tokenType = null;
         String serviceId = null;
         ArrayList scopes = null;
         String sessionId = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // theme arrives last, under id 6, and is also the constructor's last argument. The
            // other ids follow the constructor order one for one.
            switch((char)header) {
            case 1:
               Parcelable parcelable = ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
               pendingIntent = (PendingIntent)parcelable;
               break;
            case 2:
               tokenType = ParcelReader.readString(parcel, header);
               break;
            case 3:
               serviceId = ParcelReader.readString(parcel, header);
               break;
            case 4:
               scopes = ParcelReader.readStringList(parcel, header);
               break;
            case 5:
               sessionId = ParcelReader.readString(parcel, header);
               break;
            case 6:
               theme = ParcelReader.readInt(parcel, header);
               break;
            default:
               ParcelReader.skipField(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new SaveAccountLinkingTokenRequest((PendingIntent)pendingIntent, tokenType, serviceId, scopes, sessionId, theme);
      }
      case 10: {
         int end = ParcelReader.readHeader(parcel);
         SignInPassword password = null;
         String sessionId = null;
         int theme = 0;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Ids 1 to 3 are the nested SignInPassword, sessionId and theme, passed to
            // SavePasswordRequest in that order.
            switch((char)header) {
            case 1:
               Parcelable parcelable = ParcelReader.readParcelable(parcel, header, SignInPassword.CREATOR);
               password = (SignInPassword)parcelable;
               break;
            case 2:
               sessionId = ParcelReader.readString(parcel, header);
               break;
            case 3:
               theme = ParcelReader.readInt(parcel, header);
               break;
            default:
               ParcelReader.skipField(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new SavePasswordRequest(password, sessionId, theme);
      }
      case 11: {
         int end = ParcelReader.readHeader(parcel);
         String id = null;
         String displayName = null;
         String givenName = null;
         String familyName = null;
         Uri profilePictureUri = null;
         String password = null;
         String googleIdToken = null;
         String phoneNumber = null;
         PublicKeyCredential publicKeyCredential = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Ids 1 to 9 match the SignInCredential constructor arguments one for one. Only ids 5
            // and 9 carry nested objects, read through Uri.CREATOR and
            // PublicKeyCredential.CREATOR.
            switch((char)header) {
            case 1:
               id = ParcelReader.readString(parcel, header);
               break;
            case 2:
               displayName = ParcelReader.readString(parcel, header);
               break;
            case 3:
               givenName = ParcelReader.readString(parcel, header);
               break;
            case 4:
               familyName = ParcelReader.readString(parcel, header);
               break;
            case 5:
               Parcelable parcelable = ParcelReader.readParcelable(parcel, header, Uri.CREATOR);
               profilePictureUri = (Uri)parcelable;
               break;
            case 6:
               password = ParcelReader.readString(parcel, header);
               break;
            case 7:
               googleIdToken = ParcelReader.readString(parcel, header);
               break;
            case 8:
               phoneNumber = ParcelReader.readString(parcel, header);
               break;
            case 9:
               // Reuses the parcelable variable declared under id 5, since both cases share the
               // switch scope.
               parcelable = ParcelReader.readParcelable(parcel, header, PublicKeyCredential.CREATOR);
               publicKeyCredential = (PublicKeyCredential)parcelable;
               break;
            default:
               ParcelReader.skipField(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new SignInCredential(id, displayName, givenName, familyName, profilePictureUri, password, googleIdToken, phoneNumber, publicKeyCredential);
      }
      case 12: {
         int end = ParcelReader.readHeader(parcel);
         String url = null;
         byte[] body = null;
         Bundle headers = null;
         long timeoutMillis = 0L;
         int httpMethod = 0;
         int version = 0;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            // Ids 1 to 5 are url, httpMethod, timeoutMillis, body and headers, and id 1000 is
            // version. ProxyRequest takes version first, then the rest in id order.
            if (fieldId != 1) {
               if (fieldId != 2) {
                  if (fieldId != 3) {
                     if (fieldId != 4) {
                        if (fieldId != 5) {
                           // 1000 is compared like any other id, so a header whose low 16 bits
                           // equal 1000 lands in this branch.
                           if (fieldId != 1000) {
                              ParcelReader.skipField(parcel, header);
                           } else {
                              version = ParcelReader.readInt(parcel, header);
                           }
                        } else {
                           // headers is read as a Bundle from within this field. It stays null
                           // when id 5 is absent.
                           headers = ParcelReader.readBundle(parcel, header);
                        }
                     } else {
                        byte[] bytes = ParcelReader.readByteArray(parcel, header);
                        body = bytes;
                     }
                  } else {
                     timeoutMillis = ParcelReader.readLong(parcel, header);
                  }
               } else {
                  httpMethod = ParcelReader.readInt(parcel, header);
               }
            } else {
               String value = ParcelReader.readString(parcel, header);
               url = value;
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new ProxyRequest(version, url, httpMethod, timeoutMillis, body, headers);
      }
      case 13: {
         // No block header for this kind: the value is a single int. Only exactly 1 maps to true,
         // so 0, 2 or -1 all become false.
         int value = parcel.readInt();
         return new ObservableBoolean(value == 1);
      }
      case 14:
         // The int is narrowed to char, keeping its low 16 bits. For example, 0x10041 becomes 'A'.
         return new ObservableChar((char)parcel.readInt());
      case 15:
         // Kinds 15 and 16 read one raw primitive each, with no header and no end check.
         return new ObservableFloat(parcel.readFloat());
      case 16:
         return new ObservableLong(parcel.readLong());
      case 17: {
         // Transport is encoded as a bare string with no header or end check.
         String transportName = parcel.readString();

         try {
            Transport[] transports = Transport.values();
            int count = transports.length;

            // Scans the constants in declaration order and returns the first whose s field equals
            // the string.
            for(int index = 0; index < count; ++index) {
               Transport transport = transports[index];
               if (transportName.equals(transport.s)) {
                  return transport;
               }
            }

            // Consulted only after the scan finds no match, so the literal "hybrid" still maps to
            // HYBRID.
            if (transportName.equals("hybrid")) {
               return Transport.HYBRID;
            }

            // Any other string builds an UnsupportedTransportException. The catch below
            // immediately wraps it, so it leaves createFromParcel as a RuntimeException, whose
            // Creator signature declares no checked exceptions.
            String message = DataBuilder.build("Transport ", transportName, " not supported");
            UnsupportedTransportException exception = new UnsupportedTransportException(message);
            throw exception;
         } catch (UnsupportedTransportException e) {
            throw new RuntimeException(e);
         }
      }
      case 18: {
         int end = ParcelReader.readHeader(parcel);
         ArrayList items = null;
         String name = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            // Id 1 is a string list and id 2 the name, but zag takes the name first.
            if (fieldId != 1) {
               if (fieldId != 2) {
                  ParcelReader.skipField(parcel, header);
               } else {
                  name = ParcelReader.readString(parcel, header);
               }
            } else {
               items = ParcelReader.readStringList(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new zag(name, items);
      }
      case 19: {
         int end = ParcelReader.readHeader(parcel);
         ConnectionResult connectionResult = null;
         int version = 0;
         zav details = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            // Ids 1 to 3 fill version, a ConnectionResult and a nested zav, passed to zak in that
            // order. Each nested object stays null if its id is missing.
            if (fieldId != 1) {
               if (fieldId != 2) {
                  if (fieldId != 3) {
                     ParcelReader.skipField(parcel, header);
                  } else {
                     Parcelable parcelable = ParcelReader.readParcelable(parcel, header, zav.CREATOR);
                     details = (zav)parcelable;
                  }
               } else {
                  Parcelable parcelable = ParcelReader.readParcelable(parcel, header, ConnectionResult.CREATOR);
                  connectionResult = (ConnectionResult)parcelable;
               }
            } else {
               version = ParcelReader.readInt(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new zak(version, connectionResult, details);
      }
      case 20: {
         int end = ParcelReader.readHeader(parcel);
         Bundle bundle = null;
         int version = 0;
         int type = 0;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            // Ids 1 to 3 are version, type and a Bundle, passed to
            // GoogleSignInOptionsExtensionParcelable in that order.
            if (fieldId != 1) {
               if (fieldId != 2) {
                  if (fieldId != 3) {
                     ParcelReader.skipField(parcel, header);
                  } else {
                     bundle = ParcelReader.readBundle(parcel, header);
                  }
               } else {
                  type = ParcelReader.readInt(parcel, header);
               }
            } else {
               version = ParcelReader.readInt(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new GoogleSignInOptionsExtensionParcelable(version, type, bundle);
      }
      case 21: {
         // Like the Transport kind, this is a bare string with no header. It is handed to
         // Attachment.a, and an AttachmentException from that call is rethrown wrapped in a
         // RuntimeException.
         String attachmentName = parcel.readString();

         try {
            return Attachment.a(attachmentName);
         } catch (AttachmentException e) {
            throw new RuntimeException(e);
         }
      }
      case 22: {
         int end = ParcelReader.readHeader(parcel);
         long value = 0L;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // A single long under id 1, which stays 0L when absent.
            if ((char)header != 1) {
               ParcelReader.skipField(parcel, header);
            } else {
               value = ParcelReader.readLong(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new zzab(value);
      }
      case 23: {
         int end = ParcelReader.readHeader(parcel);
         boolean required = false;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // A single boolean under id 1, which stays false when absent.
            if ((char)header != 1) {
               ParcelReader.skipField(parcel, header);
            } else {
               required = ParcelReader.readBoolean(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new GoogleThirdPartyPaymentExtension(required);
      }
      case 24: {
         int end = ParcelReader.readHeader(parcel);
         byte[][] arrays = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            if ((char)header != 1) {
               ParcelReader.skipField(parcel, header);
            } else {
               // This two-dimensional byte array is decoded by hand. readSize gives the field's
               // byte length, and start marks where that data begins.
               int size = ParcelReader.readSize(parcel, header);
               int start = parcel.dataPosition();
               // A zero size yields null and reads nothing more. The position is then already the
               // field's end.
               if (size == 0) {
                  arrays = null;
               } else {
                  // Otherwise the data is an element count followed by that many byte arrays, each
                  // read with createByteArray. A negative count makes the allocation throw
                  // NegativeArraySizeException.
                  int count = parcel.readInt();
                  arrays = new byte[count][];

                  for(int index = 0; index < count; ++index) {
                     arrays[index] = parcel.createByteArray();
                  }

                  // Jumping to start + size puts the position at the field's declared end,
                  // whatever the element reads consumed. For example, start 100 and size 48 always
                  // continue at 148.
                  parcel.setDataPosition(start + size);
               }
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new zzai(arrays);
      }
      case 25: {
         int end = ParcelReader.readHeader(parcel);
         String id = null;
         String type = null;
         byte[] rawId = null;
         AuthenticatorAttestationResponse attestationResponse = null;
         AuthenticatorAssertionResponse assertionResponse = null;
         AuthenticatorErrorResponse errorResponse = null;
         AuthenticationExtensionsClientOutputs extensionOutputs = null;
         String authenticatorAttachment = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            // Ids 1 to 8 are id, type, rawId, then the attestation, assertion and error responses,
            // the extension outputs and the attachment string. All default to null and reach
            // PublicKeyCredential in id order.
            if (fieldId != 1) {
               if (fieldId != 2) {
                  if (fieldId != 3) {
                     if (fieldId != 4) {
                        if (fieldId != 5) {
                           if (fieldId != 6) {
                              if (fieldId != 7) {
                                 if (fieldId != 8) {
                                    ParcelReader.skipField(parcel, header);
                                 } else {
                                    authenticatorAttachment = ParcelReader.readString(parcel, header);
                                 }
                              } else {
                                 Parcelable parcelable = ParcelReader.readParcelable(parcel, header, AuthenticationExtensionsClientOutputs.CREATOR);
                                 extensionOutputs = (AuthenticationExtensionsClientOutputs)parcelable;
                              }
                           } else {
                              Parcelable parcelable = ParcelReader.readParcelable(parcel, header, AuthenticatorErrorResponse.CREATOR);
                              errorResponse = (AuthenticatorErrorResponse)parcelable;
                           }
                        } else {
                           Parcelable parcelable = ParcelReader.readParcelable(parcel, header, AuthenticatorAssertionResponse.CREATOR);
                           assertionResponse = (AuthenticatorAssertionResponse)parcelable;
                        }
                     } else {
                        Parcelable parcelable = ParcelReader.readParcelable(parcel, header, AuthenticatorAttestationResponse.CREATOR);
                        attestationResponse = (AuthenticatorAttestationResponse)parcelable;
                     }
                  } else {
                     byte[] bytes = ParcelReader.readByteArray(parcel, header);
                     rawId = bytes;
                  }
               } else {
                  String value = ParcelReader.readString(parcel, header);
                  type = value;
               }
            } else {
               String value = ParcelReader.readString(parcel, header);
               id = value;
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new PublicKeyCredential(id, type, rawId, attestationResponse, assertionResponse, errorResponse, extensionOutputs, authenticatorAttachment);
      }
      case 26: {
         int end = ParcelReader.readHeader(parcel);
         Integer algorithm = null;
         String type = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            // Recognised ids start at 2 here. Id 1 and any id other than 2 or 3 are skipped.
            if (fieldId != 2) {
               if (fieldId != 3) {
                  ParcelReader.skipField(parcel, header);
               } else {
                  // algorithm is read into a nullable Integer rather than an int.
                  algorithm = ParcelReader.readIntegerObject(parcel, header);
               }
            } else {
               type = ParcelReader.readString(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         int algorithmValue = algorithm;
         // type was read second but is passed first.
         return new PublicKeyCredentialParameters(type, algorithmValue);
      }
      case 27: {
         int end = ParcelReader.readHeader(parcel);
         String id = null;
         String name = null;
         String icon = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            // Ids 2 to 4 give id, name and icon, in constructor order. Id 1 is not recognised and
            // is skipped.
            if (fieldId != 2) {
               if (fieldId != 3) {
                  if (fieldId != 4) {
                     ParcelReader.skipField(parcel, header);
                  } else {
                     icon = ParcelReader.readString(parcel, header);
                  }
               } else {
                  name = ParcelReader.readString(parcel, header);
               }
            } else {
               id = ParcelReader.readString(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new PublicKeyCredentialRpEntity(id, name, icon);
      }
      case 28: {
         int end = ParcelReader.readHeader(parcel);
         byte[] userId = null;
         String name = null;
         String icon = null;
         String displayName = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            // Ids 2 to 5 are the userId bytes, name, icon and displayName. The constructor takes
            // userId last.
            if (fieldId != 2) {
               if (fieldId != 3) {
                  if (fieldId != 4) {
                     if (fieldId != 5) {
                        ParcelReader.skipField(parcel, header);
                     } else {
                        displayName = ParcelReader.readString(parcel, header);
                     }
                  } else {
                     icon = ParcelReader.readString(parcel, header);
                  }
               } else {
                  name = ParcelReader.readString(parcel, header);
               }
            } else {
               userId = ParcelReader.readByteArray(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new PublicKeyCredentialUserEntity(name, icon, displayName, userId);
      }
      // Reached for kind 29 and every other value without a case, negatives included. It builds a
      // TokenBinding from id 2 as status and id 3 as tokenBindingId.
      default: {
         int end = ParcelReader.readHeader(parcel);
         String status = null;
         String tokenBindingId = null;

         while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char)header;
            if (fieldId != 2) {
               if (fieldId != 3) {
                  ParcelReader.skipField(parcel, header);
               } else {
                  tokenBindingId = ParcelReader.readString(parcel, header);
               }
            } else {
               status = ParcelReader.readString(parcel, header);
            }
         }

         ParcelReader.validateEnd(parcel, end);
         return new TokenBinding(status, tokenBindingId);
      }
      }
   }

   @Override
   public final Object[] newArray(int size) {
      // Allocates an array of the same type createFromParcel builds for this kind, with every slot
      // null. A negative size throws NegativeArraySizeException.
      switch(this.kind) {
      case 0:
         return new StreetViewPanoramaCamera[size];
      case 1:
         return new StreetViewPanoramaLocation[size];
      case 2:
         return new AccountChangeEvent[size];
      case 3:
         return new AccountChangeEventsResponse[size];
      case 4:
         return new zzo[size];
      case 5:
         return new zzu[size];
      case 6:
         return new DeviceMetaData[size];
      case 7:
         return new AuthorizationResult[size];
      case 8:
         return new GetPhoneNumberHintIntentRequest[size];
      case 9:
         return new SaveAccountLinkingTokenRequest[size];
      case 10:
         return new SavePasswordRequest[size];
      case 11:
         return new SignInCredential[size];
      case 12:
         return new ProxyRequest[size];
      case 13:
         return new ObservableBoolean[size];
      case 14:
         return new ObservableChar[size];
      case 15:
         return new ObservableFloat[size];
      case 16:
         return new ObservableLong[size];
      case 17:
         return new Transport[size];
      case 18:
         return new zag[size];
      case 19:
         return new zak[size];
      case 20:
         return new GoogleSignInOptionsExtensionParcelable[size];
      case 21:
         return new Attachment[size];
      case 22:
         return new zzab[size];
      case 23:
         return new GoogleThirdPartyPaymentExtension[size];
      case 24:
         return new zzai[size];
      case 25:
         return new PublicKeyCredential[size];
      case 26:
         return new PublicKeyCredentialParameters[size];
      case 27:
         return new PublicKeyCredentialRpEntity[size];
      case 28:
         return new PublicKeyCredentialUserEntity[size];
      // Mirrors createFromParcel's default branch, so unlisted kinds still get a TokenBinding
      // array.
      default:
         return new TokenBinding[size];
      }
   }
}
