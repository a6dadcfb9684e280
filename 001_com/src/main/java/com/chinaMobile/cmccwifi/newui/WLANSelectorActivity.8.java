package com.chinamobile.cmccwifi.newui;

import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.datamodule.NullScanResultModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.WLANUtils;

/**
 * Wi-Fi list screen. Handles the context menu for Wi-Fi list entries and
 * applies the chosen forget or modify actions.
 */
public class WLANSelectorActivity extends FragmentActivity implements
		View.OnClickListener {
	
	private WLANListAdapter listAdapter;
	private WifiManager mWifiManager;

	private MScanResultModule setEnableNetscanResult=null;
	
	private MScanResultModule setChangeEnableNetscanResult=null;
	
	private CMCCManager mManager;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		int groupPos=-1;
		if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		    long packedPos = info.packedPosition;
		    int type = ExpandableListView.getPackedPositionType(packedPos);
		    if(type==ExpandableListView.PACKED_POSITION_TYPE_GROUP){
		    	groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
		    	
		    }
		}
		if(groupPos== -1)
			return;
		if(listAdapter==null)
			return;
		ScanResultListItem tsrListItem = (ScanResultListItem) listAdapter.getGroup(groupPos);
		MScanResultModule tscanResultModule = tsrListItem.getScanResult();		
		if(tscanResultModule instanceof NullScanResultModule){
			return;
		}else{
			String mScanResultTpye = WLANUtils.getScanResultSecurity(tscanResultModule);
			
			if("Open".equals(mScanResultTpye) && !"CMCC".equals(tscanResultModule.SSID) && !"CMCC-EDU".equals(tscanResultModule.SSID) && !tscanResultModule.isRoaming() && !"CMCC-WEB".equals(tscanResultModule.SSID)){
				return;
			}
			if(("CMCC".equals(tscanResultModule.SSID) && "Open".equals(mScanResultTpye)) || "CMCC-EDU".equals(tscanResultModule.SSID) || tscanResultModule.isRoaming() || "CMCC-WEB".equals(tscanResultModule.SSID)){
				if(mManager.getCmccState().getmConnState().
						isConnected(WLANSelectorActivity.this, tscanResultModule.SSID)){
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					if(!"CMCC-EDU".equals(tscanResultModule.SSID)){
						menu.add(12, groupPos, 0, "忘记网络");
					}					
					menu.add(13, groupPos, 1, "修改网络配置");
				}else{
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(10, groupPos, 0, "忘记网络");
					menu.add(11, groupPos, 1, "修改网络配置");
				}
			}else if("CMCC-AUTO".equals(tscanResultModule.SSID)){				
				if(tscanResultModule.getNetworkId()!=-1){
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(20, groupPos, 0, "忘记网络");
					menu.add(21, groupPos, 1, "修改网络配置");
				}else{
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(22, groupPos, 1, "修改网络配置");
				}				
			}else if("CMCC".equals(tscanResultModule.SSID) && "EAP".equals(WLANUtils.getScanResultSecurity(tscanResultModule.capabilities))){
				if(tscanResultModule.getNetworkId()!=-1){
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(40, groupPos, 0, "忘记网络");
					menu.add(41, groupPos, 1, "修改网络配置");
				}else{
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(42, groupPos, 1, "修改网络配置");
				}				
			}else{
				if(tscanResultModule.getNetworkId()!=-1){
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(30, groupPos, 0, "忘记网络");
					menu.add(31, groupPos, 1, "修改网络配置");
				}else{
					setChangeEnableNetscanResult = tscanResultModule;
					menu.setHeaderTitle(tscanResultModule.SSID);
					menu.add(32, groupPos, 1, "修改网络配置");
				}				
			}
			
		}
	}


	private int expandIndex = -1;
	private MScanResultModule expandScanResult =null;
	private CmccAutoLoginView cmccAutoLoginView = null;
	private CmccPEALoginView cmccEAPLoginView  = null;
	private final String tag = WLANSelectorActivity.class.getSimpleName();

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int pos = item.getItemId();
		if(setChangeEnableNetscanResult!=null){
			switch(item.getGroupId()){
				case 11:
				case 31:
				case 21:
				case 22:
				case 13:
				case 32:
					mManager.mobclickAgentOnEvent(WLANSelectorActivity.this, "ssidLongPressEdit", null);
					break;
				case 30:
				case 20:
				case 12:
				case 10:
					mManager.mobclickAgentOnEvent(WLANSelectorActivity.this, "ssidLongPressForget", null);
					break;				
			}
			switch(item.getGroupId()){
			case 10:
				RunLogCat.i(tag, "MENU_GROUP_CMCCS_FORGET");
				AccountHelper.getInstance(WLANSelectorActivity.this).setForgetFlag(true);
				RunLogCat.i(tag, "MENU_GROUP_CMCCS_FORGET==="+setEnableNetscanResult+"==="+WLANUtils.isAPConnected(WLANSelectorActivity.this, setChangeEnableNetscanResult.SSID, setChangeEnableNetscanResult.capabilities));
				if(setChangeEnableNetscanResult!=null&& WLANUtils.isAPConnected(WLANSelectorActivity.this, setChangeEnableNetscanResult.SSID, setChangeEnableNetscanResult.capabilities)){
					disconnectWifi(setChangeEnableNetscanResult.SSID);
					
				}
				if("CMCC".equals(setChangeEnableNetscanResult.SSID) && !setChangeEnableNetscanResult.isRoaming()){				
					CMCCKeyValueList updateKeyValueList = new CMCCKeyValueList();		
					
					CMCCEntity prefKeyValue = new CMCCEntity();		
					prefKeyValue.setKey("auto_login_cmcc");
					prefKeyValue.setValue(false);
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_phone_num_cmcc");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();		
					prefKeyValue.setKey("encrypted_password_cmcc");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("remeber_cmcc_pwd");
					prefKeyValue.setValue(false);
					
					updateKeyValueList.getUpdateList().add(prefKeyValue);
									
					((CMCCApplication) getApplication()).updatePerferce(updateKeyValueList);
					
				}else if("CMCC-EDU".equals(setChangeEnableNetscanResult.SSID)){
					CMCCKeyValueList updateKeyValueList = new CMCCKeyValueList();		
					CMCCEntity prefKeyValue = new CMCCEntity();
					
					prefKeyValue.setKey("auto_login_cmccedu");
					prefKeyValue.setValue(false);
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_phone_num_cmccedu");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_password_cmccedu");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("remeber_cmccedu_pwd");
					prefKeyValue.setValue(false);
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					((CMCCApplication) getApplication()).updatePerferce(updateKeyValueList);
				}else if(setChangeEnableNetscanResult.isRoaming()){
					CMCCKeyValueList updateKeyValueList = new CMCCKeyValueList();	
					CMCCEntity prefKeyValue = new CMCCEntity();
					
					prefKeyValue.setKey("encrypted_phone_num_roam");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_password_roam");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					((CMCCApplication) getApplication()).updatePerferce(updateKeyValueList);
				}else if("CMCC-WEB".equals(setChangeEnableNetscanResult.SSID) && !setChangeEnableNetscanResult.isRoaming()){
					CMCCKeyValueList updateKeyValueList = new CMCCKeyValueList(); 
					CMCCEntity prefKeyValue = new CMCCEntity();
					
					
					prefKeyValue.setKey("auto_login_cmccweb");
					prefKeyValue.setValue(false);
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_phone_num_cmccweb");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("encrypted_password_cmccweb");
					prefKeyValue.setValue("");
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					prefKeyValue = new CMCCEntity();	
					prefKeyValue.setKey("remeber_cmccweb_pwd");
					prefKeyValue.setValue(false);
					updateKeyValueList.getUpdateList().add(prefKeyValue);
					
					((CMCCApplication) getApplication()).updatePerferce(updateKeyValueList);
					
					
				}
				setMenu_action(10);
				updateApListMsg();
				break; 
			case 11:
				RunLogCat.i(tag, "MENU_GROUP_CMCCS_MODIFY");
				groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
				break; 
			case 12:
			case 13:
				createDialogWithChoice(setChangeEnableNetscanResult.SSID,"请先断开网络",true,getString(R.string.yes),getString(R.string.no),new OnButtonClickListener() {
					
					@Override
					public void onOKClicked() {
						enterStatePageToShow(setChangeEnableNetscanResult.SSID);						
					}

					@Override
					public void onCancelClicked() {
						
					}
					
				}).show();
				break;
			case 21:
				RunLogCat.i(tag, "MENU_GROUP_AUTO_MODIFY_ISCONFIG");
				if(WLANUtils.isAPConnected(WLANSelectorActivity.this, setChangeEnableNetscanResult.SSID, setChangeEnableNetscanResult.capabilities)){
					createDialogWithChoice(setChangeEnableNetscanResult.SSID,"请先断开网络",true,getString(R.string.yes),getString(R.string.no),new OnButtonClickListener() {
						
						@Override
						public void onOKClicked() {
							enterStatePageToShow(setChangeEnableNetscanResult.SSID);						
						}

						@Override
						public void onCancelClicked() {
							
						}
						
					}).show();
					break;
				}else{
					if((expandIndex == -1) || (expandScanResult != null && !"CMCC-AUTO".equals(expandScanResult.SSID))){
						if(cmccAutoLoginView != null){
							cmccAutoLoginView.resetInputState();
						}
					}
					setIsneed_click_auto_continue(true);
					groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
					break;
				}
				
				
				
			case 22:
				RunLogCat.i(tag, "MENU_GROUP_AUTO_MODIFY_NOTCONFIG");
				if((expandIndex == -1) || (expandScanResult != null && !"CMCC".equals(expandScanResult.SSID))){
					if(cmccAutoLoginView != null){
						cmccAutoLoginView.resetInputState();
					}
				}
				setIsneed_click_auto_continue(false);
				groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
				break;
				
			case 20:
				RunLogCat.i(tag, "MENU_GROUP_AUTO_FORGET");
				if((expandIndex == -1) || (expandScanResult != null && !"CMCC-AUTO".equals(expandScanResult.SSID))){
					if(cmccAutoLoginView != null){
						cmccAutoLoginView.resetInputState();
					}
				}
				CMCCKeyValueList updateKeyValueList = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				
				prefKeyValue.setKey("encrypted_cmccauto_username");
				prefKeyValue.setValue("");
				updateKeyValueList.getUpdateList().add(prefKeyValue);
				
				prefKeyValue = new CMCCEntity();	
				prefKeyValue.setKey("encrypted_cmccauto_password");
				prefKeyValue.setValue("");
				updateKeyValueList.getUpdateList().add(prefKeyValue);
				
				((CMCCApplication) getApplication()).updatePerferce(updateKeyValueList);
                     
				WLANUtils.removeConfig(mWifiManager, setChangeEnableNetscanResult.SSID);
				if(setEnableNetscanResult!=null && setEnableNetscanResult.SSID.equals(setChangeEnableNetscanResult.SSID))
					setEnableNetscanResult=null;
				setMenu_action(20);
				updateApListMsg();
				break;
				
				
			case 31:
				RunLogCat.i(tag, "MENU_GROUP_MYWIF_MODIFY_ISCONFIG");
				if(WLANUtils.isAPConnected(WLANSelectorActivity.this, setChangeEnableNetscanResult.SSID, setChangeEnableNetscanResult.capabilities)){
					disconnectWifi(setChangeEnableNetscanResult.SSID);
					
				}
				groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
				break;
			case 30:
				RunLogCat.i(tag, "MENU_GROUP_MYWIF_FORGET_ISCONFIG");
				WLANUtils.removeConfig(mWifiManager, setChangeEnableNetscanResult.SSID);
				if(setEnableNetscanResult!=null && setEnableNetscanResult.SSID.equals(setChangeEnableNetscanResult.SSID))
					setEnableNetscanResult=null;
				setMenu_action(30);
				updateApListMsg();
				break;				
			case 32:
				RunLogCat.i(tag, "MENU_GROUP_MYWIF_MODIFY_NOTCONFIG");
				
				groupClickToChangeConfig(pos,setChangeEnableNetscanResult);		
				break;
			case 40: //cmcceap forget
				RunLogCat.i(tag, "MENU_GROUP_AUTO_FORGET");
				if((expandIndex == -1) || (expandScanResult != null && !"CMCC".equals(expandScanResult.SSID))){
					if(cmccEAPLoginView != null){
						cmccEAPLoginView.resetInputState();
					}
				}
				CMCCKeyValueList updateKeyValueListEap = new CMCCKeyValueList();
				CMCCEntity prefKeyValueEap = new CMCCEntity();
				
				prefKeyValueEap.setKey("encrypted_cmccpeap_username");
				prefKeyValueEap.setValue("");
				updateKeyValueListEap.getUpdateList().add(prefKeyValueEap);
				
				prefKeyValueEap = new CMCCEntity();	
				prefKeyValueEap.setKey("encrypted_cmccpeap_password");
				prefKeyValueEap.setValue("");
				updateKeyValueListEap.getUpdateList().add(prefKeyValueEap);
				
				((CMCCApplication) getApplication()).updatePerferce(updateKeyValueListEap);
				this.mManager.getCmccState().getmConnState().setConnStatus_cmcc(false);
				WLANUtils.removeConfig(mWifiManager, setChangeEnableNetscanResult.SSID,"EAP");
				if(setEnableNetscanResult!=null && setEnableNetscanResult.SSID.equals(setChangeEnableNetscanResult.SSID) 
						&& "EAP".equals(WLANUtils.getScanResultSecurity(setEnableNetscanResult.capabilities)))
					setEnableNetscanResult=null;
				setMenu_action(40);
				updateApListMsg();
				break;
			case 41:
				RunLogCat.i(tag, "MENU_GROUP_AUTO_MODIFY_ISCONFIG");
				if(setChangeEnableNetscanResult != null && WLANUtils.isAPConnected(WLANSelectorActivity.this, setChangeEnableNetscanResult.SSID, setChangeEnableNetscanResult.capabilities)){
					createDialogWithChoice(setChangeEnableNetscanResult.SSID,"请先断开网络",true,getString(R.string.yes),getString(R.string.no),new OnButtonClickListener() {
						
						@Override
						public void onOKClicked() {
							enterStatePageToShow(setChangeEnableNetscanResult.SSID);						
						}

						@Override
						public void onCancelClicked() {
							
						}
						
					}).show();
					break;
				}else{
					if((expandIndex == -1) || (expandScanResult != null && !"CMCC".equals(expandScanResult.SSID))){
						if(cmccEAPLoginView != null){
							cmccEAPLoginView.resetInputState();
						}
					}
					
					setIsneed_click_cmcceap_continue(true);
					groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
					break;
				}
			case 42:
				RunLogCat.i(tag, "MENU_GROUP_AUTO_MODIFY_NOTCONFIG");
				if((expandIndex == -1) || (expandScanResult != null && !"CMCC-AUTO".equals(expandScanResult.SSID))){
					if(cmccAutoLoginView != null){
						cmccAutoLoginView.resetInputState();
					}
				}
				setIsneed_click_cmcceap_continue(false);
				groupClickToChangeConfig(pos,setChangeEnableNetscanResult);
				break;	
			
			}
			
			

		}
		return true;			
	}
	
	public MScanResultModule getSetChangeEnableNetscanResult(){
		return setChangeEnableNetscanResult;
	}

}
