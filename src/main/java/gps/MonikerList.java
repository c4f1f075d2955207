/*
 * An ordered, Vector-backed list of monikers.
 */
package gps;

import java.util.Vector;

public class MonikerList {

		private Vector monikers = new Vector();

		public void add(Moniker moniker) {
				monikers.addElement(moniker);
		}

		public Moniker get(int n) {
				return (Moniker) monikers.elementAt(n);
		}

		/**
		 * Names keep list order, so an index chosen in a name list maps back through get.
		 */
		public String[] getNames() {
				String[] names = new String[size()];
				for (int i = 0; i < size(); i++)
				{
						// A null entry leaves a null name at its index.
						if (get(i) != null) {
						names[i] = get(i).getName();}
				}
				return names;
		}

		public int size() {
				return monikers.size();
		}
}
