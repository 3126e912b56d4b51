package com.zenlelio.app.a1.utils.AccessRightsTransfer;

// marker
public interface I_ArTransferSmrtCds extends I_ArTransferMedias
{
}
