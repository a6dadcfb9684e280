/*
 * Parses a score query response into one ScoreInfoModule plus a list of ScoreTimelongDetail
 * entries. Start tags create the score object, the list and each detail, and end tags copy the
 * inherited mText into them. validDate and timeLongUnit are tag names used in both places. The
 * code sends them to the score object until a timeLongList has opened and to the current detail
 * afterwards.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScoreTimelongDetail;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//积分信息查询、可用积分查询
public class ScoreResponseHandler extends BaseHandlerScoreNew
{

	/**
	 * Created when a score start tag opens; the same tag's closing sets its numeric score from
	 * mText.
	 */
	private ScoreInfoModule scoreInfo;
	/**
	 * Stays null until timeLongList opens, and that null check is what routes validDate and
	 * timeLongUnit.
	 */
	private List<ScoreTimelongDetail> timeLongInfoList = null;
	private ScoreTimelongDetail detaill;
	
	@Override
	public void endDocument() throws SAXException
	{
		
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		super.endElement(uri, localName, qName);
		
		if("timeLongDetail".equals(localName))
		{
			// A detail is appended only when both the list and a detail exist.
			if(timeLongInfoList!=null && detaill!=null)
			{
				timeLongInfoList.add(detaill);
			}
		}
		else if("score".equals(localName))
		{
			if(scoreInfo!=null)
			{
				// parseInt is not guarded here: non-numeric text throws NumberFormatException out
				// of endElement. The same holds for totalTimeLong, timeLong and status below.
				scoreInfo.setScore(Integer.parseInt(mText)) ;
			}
		}
		else if("validDate".equals(localName) && timeLongInfoList == null)
		{
			if(scoreInfo!=null)
			{
				// validDate goes to scoreInfo only while no time-long list exists; after that
				// it belongs to the current detail.
				scoreInfo.setValidDate(mText);
			}
		}
		else if("scoreDesc".equals(localName))
		{
			if(scoreInfo!=null)
			{
				scoreInfo.setScoreDesc(mText);
			}
		}
		else if("totalTimeLong".equals(localName))
		{
			if(scoreInfo!=null)
			{
				scoreInfo.setTotalTimeLong(Integer.parseInt(mText));
			}
		}
		else if("timeLongUnit".equals(localName) && timeLongInfoList == null)   //无时长列表时，单位属于积分信息
		{
			if(scoreInfo!=null)
			{
				scoreInfo.setTimeLongUnit(mText);
			}
		}
		else if("timeLongId".equals(localName))
		{
			if(detaill!=null)
			{
				detaill.setTimeLongId(mText);
			}
		}
		else if("timeLong".equals(localName))
		{
			if(detaill!=null)
			{
				detaill.setTimeLong(Integer.parseInt(mText));
			}
		}
		else if("timeLongUnit".equals(localName))
		{
			// Reached only once timeLongInfoList is non-null, because the earlier timeLongUnit
			// branch catches the null case. Example: a timeLongUnit closing before timeLongList
			// opens goes to scoreInfo, and one closing after it goes to the current detail.
			if(detaill!=null)
			{
				detaill.setTimeLongUnit(mText);
			}
		}
		else if("validDate".equals(localName))
		{
			if(detaill!=null)
			{
				detaill.setValidDate(mText);
			}
		}
		else if("timeLongDesc".equals(localName))
		{
			if(detaill!=null)
			{
				detaill.setTimeLongDesc(mText);
			}
		}
		else if("status".equals(localName))
		{
			if(detaill!=null)
			{
				detaill.setStatus(Integer.parseInt(mText));
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if("score".equals(currentElement))
		{
			scoreInfo = new ScoreInfoModule();
		}
		
		if("timeLongList".equals(currentElement))
		{
			// Every timeLongList start tag replaces the list, dropping earlier details.
			timeLongInfoList = new ArrayList<ScoreTimelongDetail>();
		}
		
		if("timeLongDetail".equals(currentElement))
		{
			detaill = new ScoreTimelongDetail();
		}
	}
	
	public ScoreInfoModule getScoreInfo()
	{
		return scoreInfo;
	}
	
	public List<ScoreTimelongDetail> getTimeLongInfoList()
	{
		return timeLongInfoList;
	}

	/**
	 * Replaces the detail that the following detail field tags write into.
	 */
	public void setDetaill(ScoreTimelongDetail detaill) {
		this.detaill = detaill;
	}

	
	
	
}
