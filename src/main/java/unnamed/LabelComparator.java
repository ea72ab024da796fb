/*
 * Orders ModuleBase objects by the string order of their module keys, with nulls after everything
 * else.
 */
package unnamed;

import java.util.Comparator;

public final class LabelComparator implements Comparator
{
	@Override
	public final boolean equals(Object obj)
	{
		return this == obj;
	}

	public final int compare(Object obj1, Object obj2)
	{
		// A null argument sorts after a non-null one.
		if (obj1 == null && obj2 == null)
		return 0;
		else if (obj1 == null)
		return 1;
		else if (obj2 == null)
		return -1;

		// Pairs where either object is not a ModuleBase compare as equal; a key that throws or is
		// null counts as empty, so that module sorts first.
		if (obj1 instanceof ModuleBase && obj2 instanceof ModuleBase)
		{
			ModuleBase b1 = (ModuleBase)obj1;
			String key1 = "";

			try
			{
				key1 = b1.getModuleKey();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			if (key1 == null)
			key1 = "";

			ModuleBase b2 = (ModuleBase)obj2;
			String key2 = null;

			try
			{
				key2 = b2.getModuleKey();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			if (key2 == null)
			key2 = "";

			return key1.compareTo(key2);
		}
		else
		{
			return 0;
		}
	}
}
