/*
 * Rebuilds a GoogleSignInAccount from a Parcel for Android's Parcelable machinery.
 * createFromParcel first reads an end position, then reads one header per pass until the parcel
 * position reaches that end. Each header is stored in the local its switch case picks, and all
 * twelve locals go to the account constructor in case order. newArray creates typed arrays for the
 * platform.
 */
package app.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

import r7.b_2;

public final class GoogleSignInAccountCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel( Parcel parcel) {
    int end = b_2.u(parcel);
    // Any local that no case fills keeps its default, 0 or null, and is passed to the constructor
    // as such.
    int field1 = 0;
    long field8 = 0;
    String field2 = null;
    String field3 = null;
    String field4 = null;
    String field5 = null;
    Uri uri = null;
    String field7 = null;
    ArrayList scopes = null;
    String field9 = null;
    String field11 = null;
    String field12 = null;
    while (parcel.dataPosition() < end) {
      int header = b_2.n(parcel);
      // The char labels '\b', '\t', '\n' and '\f' equal 8, 9, 10 and 12, so the cases cover 1
      // through 12 with no gap. Any other value takes the default branch.
      switch ((char) b_2.i(header)) {
        case 1:
          field1 = b_2.p(parcel, header);
          break;
        case 2:
          field2 = b_2.d(parcel, header);
          break;
        case 3:
          field3 = b_2.d(parcel, header);
          break;
        case 4:
          field4 = b_2.d(parcel, header);
          break;
        case 5:
          field5 = b_2.d(parcel, header);
          break;
        case 6:
          uri = (Uri) b_2.c(parcel, header, Uri.CREATOR);
          break;
        case 7:
          field7 = b_2.d(parcel, header);
          break;
        case '\b':
          field8 = b_2.q(parcel, header);
          break;
        case '\t':
          field9 = b_2.d(parcel, header);
          break;
        case '\n':
          scopes = b_2.g(parcel, header, Scope.CREATOR);
          break;
        case 11:
          field11 = b_2.d(parcel, header);
          break;
        case '\f':
          field12 = b_2.d(parcel, header);
          break;
        default:
          b_2.t(parcel, header);
          break;
      }
    }
    b_2.h(parcel, end);
    return new GoogleSignInAccount(field1, field2, field3, field4, field5, uri, field7, field8, field9, scopes, field11, field12);
  }

  @Override
  public final Object[] newArray(int size) {
    // size comes from the platform, and every slot starts as null.
    return new GoogleSignInAccount[size];
  }
}
