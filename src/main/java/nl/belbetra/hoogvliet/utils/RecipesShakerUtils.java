package nl.belbetra.hoogvliet.utils;

import java.util.Random;

import nl.belbetra.data.MenuDao;
import nl.belbetra.service.BelbeTraManager;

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
				// nextDouble is below 1, so the result lies in [min, max]. For example, min 1 and
				// max 11 give ids 1 through 11; an id missing from the table gives no recipe.
				uRandomId = uMinId + (long)((uMaxId - uMinId + 1) * m_randomGenerator.nextDouble());
				if (null == BelbeTraManager.getInstance().getMenuDao().findById(uRandomId))
					uRandomId = -1;
			}
		}
		
		return uRandomId;
	}
}
