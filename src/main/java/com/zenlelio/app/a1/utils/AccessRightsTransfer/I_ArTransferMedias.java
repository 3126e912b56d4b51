/*
 * Gives read access to a sparse list of media and their data state id.
 */
package com.zenlelio.app.a1.utils.AccessRightsTransfer;

import android.util.SparseArray;

public interface I_ArTransferMedias
{
	SparseArray<I_ArTransferMedium> getMedias_list();
	long getData_state_id();
}
