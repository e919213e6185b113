package nl.belbetra.hoogvliet.utils;

import java.util.Random;

import nl.belbetra.data.MenuDao;

//*************************************************************************************************
public class RecipesShakerUtils
//*************************************************************************************************
{
	public static final float SHAKER_SENSITIVITY = 10f;

	private static Random m_randomGenerator = new Random();
	
	//*********************************************************************************************
	public static long getRandomRecipeIdForSensorDelta(float fDelta)
	//*********************************************************************************************
	{
		// -1 means no recipe: the shake was at or below the threshold, or either id bound was not
		// positive.
		long uRandomId = -1;
		if (fDelta > SHAKER_SENSITIVITY)
		{
			long uMinId = MenuDao.getMinRecipeId();
			long uMaxId = MenuDao.getMaxRecipeId();
			if ((0 < uMinId) && (0 < uMaxId))
			{
				// nextDouble is below 1, so the result lies in [min, max). For example, min 1 and
				// max 11 give ids 1 through 10, and max itself is reached only when it equals min.
				uRandomId = uMinId + (long)((uMaxId - uMinId) * m_randomGenerator.nextDouble());
			}
		}
		
		return uRandomId;
	}
}
