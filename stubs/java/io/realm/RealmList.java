// Stands in for Realm (io.realm): a plain list; stored with its owner and copied with it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
