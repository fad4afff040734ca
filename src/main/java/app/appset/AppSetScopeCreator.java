/*
 * Rebuilds a zzc from a safe-parcel stream with the same header-driven loop: field 1 is read as a
 * string, field 2 as an int, and unknown ids are skipped. The final position is checked against
 * the object's end before construction.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zzc;

public final class AppSetScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        String id = null;
        // If field 2 is absent, the scope passed on stays 0; if field 1 is absent, the id stays
        // null.
        int scope = 0;
        while (parcel.dataPosition() < end) {
            int header = safeparcel.SafeParcelReader.readHeader(parcel);
            switch (safeparcel.SafeParcelReader.getFieldId(header)) {
                case 1: {
                    id = safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 2: {
                    scope = safeparcel.SafeParcelReader.readInt(parcel, header);
                    break;
                }
                default: {
                    safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
            }
        }

        safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzc(id, scope);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzc[size];
    }
}
