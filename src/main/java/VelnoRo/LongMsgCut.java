/*
 * Splits one long byte message into at most 100 ShortMsg pieces, each no longer than
 * GlobalVar.GetPageSpaceAscii() bytes. CutWithPageIndex reserves GlobalVar.PAGE_INDEX_LEN bytes at
 * the head of every piece and afterwards stamps "(ii/nn)" there through AddPageIndex.
 * CutWithoutPageIndex packs the content without that reserved space. Both move a read cursor over
 * the original bytes, add the configured suffix to each non-final piece and the configured prefix
 * to each piece after the first. Whenever a piece holds an odd number of high-bit bytes, they give
 * one byte back to the next piece. After a cut returns 0, the results are read through the
 * index-checked getters.
 */
package VelnoRo;

// 此类用于长短信切割
public class LongMsgCut
{
	// 原始短信内容
	private byte[] OldMsgContent;
	// 原始短信长度
	private int OldMsgLen;
	// 切割后的短信数组
	private ShortMsg NewMsg[]=new ShortMsg[100];
	// 短信切割后的条数
	private int Count;
	
	/**
	 * Only stores the length and the array reference; the cut methods later reject the input when
	 * this length differs from content.length. Count starts at 0 only here, and neither cut method
	 * resets it, so run one cut per instance.
	 */
	public LongMsgCut(int length,byte[] content)
	{
		Count=0;
		OldMsgLen=length;
		OldMsgContent=content;
	}
	
	/**
	 * Number of pieces built by the cut; 0 before any cut has run.
	 */
	public int GetNewMsgCount()
	{
		return Count;
	}
	
	/**
	 * Returns null for an index outside 0..Count-1, which includes every index before a cut has
	 * run.
	 */
	public byte[] GetNewMsgContent(int index)
	{
		if((index<0)||(index>=Count))
			return null;
		return NewMsg[index].GetMsgContent();
	}
	
	/**
	 * Returns -1 rather than throwing for an index outside 0..Count-1.
	 */
	public int GetNewMsgLen(int index)
	{
		if((index<0)||(index>=Count))
			return -1;
		return NewMsg[index].GetMsgLen();
	}
	
	/**
	 * The format is the value ScanContent produced for that piece: 15 if it holds any high-bit
	 * byte, otherwise 0.
	 */
	public int GetNewMsgFormat(int index)
	{
		if((index<0)||(index>=Count))
			return -1;
		return NewMsg[index].GetMsgFormat();
	}
	
	// 分页标志加在切后的短信之前或之后
	public int CutWithPageIndex()
	{
		int j;
		// Read cursor into OldMsgContent. Each branch advances it by the bytes it copies, and the
		// odd-count branches step it back by one.
		int OldMsgi=0;
		byte[] Temp;
		// 短信原始长度和按照原始长度获取的内容长度不一致
		if(OldMsgLen!=OldMsgContent.length)
			return -1;
		// 获取短信分页插入前缀和后缀转换成字节流
		byte[] PrevPage=GlobalVar.GetWithPrevPage().getBytes();
		// getBytes() uses the platform default charset, so PrevLen and NextLen below are byte
		// counts, which can exceed the character counts of the markers.
		byte[] NextPage=GlobalVar.GetWithNextPage().getBytes();
		// 获取短信分页插入前缀和后缀的长度
		int PrevLen=PrevPage.length;
		int NextLen=NextPage.length;
		// 如果短信分页插入前缀和后缀的长度大于短信分页内容区长度，则系统配置不合法，不能进行短信切割分页
		if( (PrevLen+NextLen)>GlobalVar.GetPageSpaceAscii() )
			return -1;

		// Each pass builds piece number Count. A branch that fills a whole page uses continue to
		// start the next piece, and only the branches that take all remaining bytes reach the
		// break at the bottom.
		for(;;)
		{
			// 切割后短信条数计数加一
			Count++;
			// 如果新短信条数大于获取到的最大条数，则停止切割
			if(Count>GlobalVar.GetMaxPage())
			{
				// Once MaxPage pieces exist the loop stops; bytes not yet copied are not in any
				// piece, and the method still returns 0.
				Count--;
				break;
			}
			// 原始短信内容判定
			// 如果新短信计数为1，则只插入分页后缀标志
			if(Count==1)
			{
				// 如果原始短信长度大于短信分页内容区长度，则需要截取短信片段
				if(OldMsgLen>GlobalVar.GetPageSpaceAscii())
				{
					// 如果原始短信长度大于短信分页内容区长度，则需要截取短信片段
					if(OldMsgLen>GlobalVar.GetPageSpaceAscii())
					{
						// 开辟新存储空间以保存短信内容
						Temp=new byte[GlobalVar.GetPageSpaceAscii()];
						// 留出来分页后缀的空间，把非分页后缀部分的内容截取出来
						for(j=0;j<( GlobalVar.GetPageSpaceAscii()-NextLen-GlobalVar.PAGE_INDEX_LEN );j++)
						{
							// Content starts at offset PAGE_INDEX_LEN, leaving the leading bytes
							// zero until AddPageIndex overwrites them. With, say, a page space of
							// 70, PAGE_INDEX_LEN 7 and a 1-byte suffix, 70-1-7=62 content bytes
							// are copied.
							Temp[GlobalVar.PAGE_INDEX_LEN+j]=OldMsgContent[OldMsgi];
							OldMsgi++;
						}
						// 检测非ASCII码个数，如果是奇数，则需要把新短信末尾多余的非ASCII码丢弃，等待跟在后面的短信中取够两个再下发
						if( (GetNonAsciiCount(Temp)%2)!=0 )
						{
							// Parity was counted before the suffix was written, so only content
							// bytes and zero padding took part. Stepping the cursor back makes the
							// next piece start with the last copied byte. The suffix is then
							// written one slot earlier, over that byte, and Temp2 drops the final
							// slot, so this piece is one byte shorter than the page space.
							OldMsgi--;
							// 设置短信内容
							NewMsg[Count-1]=new ShortMsg();
							for(j=0;j<NextLen;j++)
							{
								Temp[GlobalVar.GetPageSpaceAscii()-NextLen-1+j]=NextPage[j];
							}
							byte[] Temp2=new byte[GlobalVar.GetPageSpaceAscii()-1];
							for(j=0;j<(GlobalVar.GetPageSpaceAscii()-1);j++)
							{
								Temp2[j]=Temp[j];
							}
							NewMsg[Count-1].SetMsgContent(Temp2);
							// 设置短信长度，包含分页标志长度
							NewMsg[Count-1].SetMsgLen(GlobalVar.GetPageSpaceAscii()-1);
							// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
							NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent())); 
							// Skips the final break so the next piece is built from the
							// stepped-back cursor.
							continue;
						}
						else
						{
							// 设置短信内容
							NewMsg[Count-1]=new ShortMsg();
							for(j=0;j<NextLen;j++)
							{
								Temp[GlobalVar.GetPageSpaceAscii()-NextLen+j]=NextPage[j];
							}
							NewMsg[Count-1].SetMsgContent(Temp);
							// 设置短信长度，包含分页标志长度
							NewMsg[Count-1].SetMsgLen(GlobalVar.GetPageSpaceAscii());
							// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
							NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent()));

						}
					}
					// Reached after a full-length first piece; the loop goes on to build piece
					// two.
					continue;
				}
				// 这种情况下短信能装到一条新短信中去，取出短信就可以退出了
				else
				{
					// 设置短信内容
					NewMsg[Count-1]=new ShortMsg();
					// The whole message fits in one piece, so it gets no prefix, no suffix and no
					// index space, and AddPageIndex leaves a single-piece result untouched.
					NewMsg[Count-1].SetMsgContent(OldMsgContent);
					OldMsgi+=OldMsgLen;
					// 设置短信长度
					NewMsg[Count-1].SetMsgLen(OldMsgLen);
					// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
					NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent()));
				}				
			}
			// 如果新短信条数不为1
			else
			{
				// 剩下未装入短信的原始短信长度也不能超过直接装入一个新消息的长度，新消息总长度要加上分页标志的长度
				if( (OldMsgContent.length-OldMsgi+PrevLen+GlobalVar.PAGE_INDEX_LEN)>GlobalVar.GetPageSpaceAscii() )
				{
					// The test adds the prefix and index space because every later piece carries
					// both. While the remainder plus those bytes exceeds the page space, another
					// full piece is needed.
					if((OldMsgContent.length-OldMsgi+PrevLen+GlobalVar.PAGE_INDEX_LEN)>GlobalVar.GetPageSpaceAscii())
					{
						// 开辟新存储空间以保存短信内容
						Temp=new byte[GlobalVar.GetPageSpaceAscii()];
						// 留出来分页前缀的空间，把前缀放在前面
						for(j=0;j<PrevLen;j++)
						{
							// Later pieces are laid out as index space, prefix, content, suffix.
							Temp[GlobalVar.PAGE_INDEX_LEN+j]=PrevPage[j];
						}
						// 留出来分页后缀的空间，把非分页后缀部分的内容截取出来
						for(j=0;j<(GlobalVar.GetPageSpaceAscii()-PrevLen-NextLen-GlobalVar.PAGE_INDEX_LEN);j++)
						{
							// Copies page space minus index, prefix and suffix lengths; with space
							// 70, index 7, prefix 1 and suffix 1 that is 61 bytes per middle
							// piece.
							Temp[GlobalVar.PAGE_INDEX_LEN+PrevLen+j]=OldMsgContent[OldMsgi];
							OldMsgi++;
						}
						// 检测非ASCII码个数，如果是奇数，则需要把新短信末尾多余的非ASCII码丢弃，等待跟在后面的短信中取够两个再下发
						if( (GetNonAsciiCount(Temp)%2)!=0)
						{
							// Unlike the first piece, the prefix is already in Temp here, so its
							// high-bit bytes count toward the parity test too.
							OldMsgi--;
							// 设置短信内容
							NewMsg[Count-1]=new ShortMsg();
							for(j=0;j<NextLen;j++)
							{
								Temp[GlobalVar.GetPageSpaceAscii()-NextLen-1+j]=NextPage[j];
							}
							byte[] Temp2=new byte[GlobalVar.GetPageSpaceAscii()-1];
							for(j=0;j<(GlobalVar.GetPageSpaceAscii()-1);j++)
							{
								Temp2[j]=Temp[j];
							}
							NewMsg[Count-1].SetMsgContent(Temp2);
							// 设置短信长度，包含分页标志长度
							NewMsg[Count-1].SetMsgLen(GlobalVar.GetPageSpaceAscii()-1);
							// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
							NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent())); 
							continue;
						}
						else
						{
							// 设置短信内容
							NewMsg[Count-1]=new ShortMsg();
							for(j=0;j<NextLen;j++)
							{
								Temp[GlobalVar.GetPageSpaceAscii()-NextLen+j]=NextPage[j];
							}
							NewMsg[Count-1].SetMsgContent(Temp);
							// 设置短信长度，包含分页标志长度
							NewMsg[Count-1].SetMsgLen(GlobalVar.GetPageSpaceAscii());
							// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
							NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent()));

						}
					}
					continue;
				}
				// 这种情况下短信能装到一条新短信中去，取出短信并加上分页前缀就可以退出了
				else
				{
					// 开辟新存储空间以保存短信内容
					Temp=new byte[OldMsgContent.length-OldMsgi+PrevLen+GlobalVar.PAGE_INDEX_LEN];
					// 留出来分页前缀的空间，把前缀放在前面
					for(j=0;j<PrevLen;j++)
					{
						Temp[GlobalVar.PAGE_INDEX_LEN+j]=PrevPage[j];
					}
					// tempi fixes the loop bound because OldMsgi grows inside the loop.
					int tempi=OldMsgi;
					for(j=0;j<(OldMsgContent.length-tempi);j++)
					{
						Temp[GlobalVar.PAGE_INDEX_LEN+PrevLen+j]=OldMsgContent[OldMsgi];
						OldMsgi++;
					}
					// 设置短信内容
					NewMsg[Count-1]=new ShortMsg();
					NewMsg[Count-1].SetMsgContent(Temp);
					// 设置短信长度，包含分页标志长度
					NewMsg[Count-1].SetMsgLen(Temp.length);
					// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
					NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent()));
				}
			}
			// Only the branches that take the last bytes get here, so breaking ends the cut with
			// the whole message placed.
			break;
		}
		// 给新短信加入分页序号标志
		AddPageIndex();
		// Returns 0 both when every byte was placed and when the MaxPage limit cut the loop short;
		// -1 comes only from the two checks at the top.
		return 0;
	}
	
	// 分页标志独立下发
	public int CutWithoutPageIndex()
	{
		int j;
		int OldMsgi=0;
		byte[] Temp;
		// 短信原始长度和按照原始长度获取的内容长度不一致
		if(OldMsgLen!=OldMsgContent.length)
			return -1;
		// 获取短信分页插入前缀和后缀
		byte[] PrevPage=GlobalVar.GetWithPrevPage().getBytes();
		byte[] NextPage=GlobalVar.GetWithNextPage().getBytes();
		// 获取短信分页插入前缀和后缀长度
		int PrevLen=PrevPage.length;
		int NextLen=NextPage.length;
		// 如果短信分页插入前缀和后缀的长度大于短信分页内容区长度，则系统配置不合法，不能进行短信切割分页
		if((PrevLen+NextLen)>GlobalVar.GetPageSpaceAscii())
			return -1;
		// Same walk as CutWithPageIndex but with no index space, no MaxPage check and no
		// AddPageIndex call.
		for(;;)
		{
			// 切割后消息条数计数加一
			Count++;
			// 理论上短信不可能被分成100条
			if(Count>=100)
			{
				// The limit here is the fixed 100-slot array; since Count>=100 stops the loop, at
				// most 99 pieces are built.
				Count--;
				break;
			}
			// 原始短信内容判定
			// 如果新短信计数为1，则只插入分页后缀标志
			if(Count==1)
			{
				// 如果原始短信长度大于短信分页内容区长度，则需要截取短信片段
				if(OldMsgLen>GlobalVar.GetPageSpaceAscii())
				{
					// 如果原始短信长度大于短信分页内容区长度，则需要截取短信片段
					if(OldMsgLen>GlobalVar.GetPageSpaceAscii())
					{
						// 开辟新存储空间以保存短信内容
						Temp=new byte[GlobalVar.GetPageSpaceAscii()];
						// 留出来分页后缀的空间，把非分页后缀部分的内容截取出来
						for(j=0;j<(GlobalVar.GetPageSpaceAscii()-NextLen);j++)
						{
							// Example: with a page space of 70, a 1-byte prefix and suffix, and a
							// 150-byte ASCII message, this copies 69 bytes (cursor 69). The next
							// piece takes 68 (cursor 137), because 81+1 exceeds 70. The last piece
							// holds the remaining 13 plus the prefix, 14 bytes.
							Temp[j]=OldMsgContent[OldMsgi];
							OldMsgi++;
						}
						// 检测非ASCII码个数，如果是奇数，则需要把新短信末尾多余的非ASCII码丢弃，等待跟在后面的短信中取够两个再下发
						if( (GetNonAsciiCount(Temp)%2)!=0 )
						{
							OldMsgi--;
							// 设置短信内容
							NewMsg[Count-1]=new ShortMsg();
							for(j=0;j<NextLen;j++)
							{
								Temp[GlobalVar.GetPageSpaceAscii()-NextLen-1+j]=NextPage[j];
							}
							byte[] Temp2=new byte[GlobalVar.GetPageSpaceAscii()-1];
							for(j=0;j<(GlobalVar.GetPageSpaceAscii()-1);j++)
							{
								Temp2[j]=Temp[j];
							}
							NewMsg[Count-1].SetMsgContent(Temp2);
							// 设置短信长度，包含分页标志长度
							NewMsg[Count-1].SetMsgLen(GlobalVar.GetPageSpaceAscii()-1);
							// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
							NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent())); 
							continue;
						}
						else
						{
							// 设置短信内容
							NewMsg[Count-1]=new ShortMsg();
							for(j=0;j<NextLen;j++)
							{
								Temp[GlobalVar.GetPageSpaceAscii()-NextLen+j]=NextPage[j];
							}
							NewMsg[Count-1].SetMsgContent(Temp);
							// 设置短信长度，包含分页标志长度
							NewMsg[Count-1].SetMsgLen(GlobalVar.GetPageSpaceAscii());
							// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
							NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent()));

						}
					}
					continue;
				}
				// 这种情况下短信能装到一条新短信中去，取出短信就可以退出了
				else
				{
					// 设置短信内容
					NewMsg[Count-1] = new ShortMsg();
					NewMsg[Count-1].SetMsgContent(OldMsgContent);
					OldMsgi+=OldMsgLen;
					// 设置短信长度
					NewMsg[Count-1].SetMsgLen(OldMsgLen);
					// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
					NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent()));
				}				
			}
			// 如果新短信条数不为1
			else
			{
				// 原始短信内容长度会超过短信分页内容区长度，这种情况下需要截取和分多条短信
				if( (OldMsgContent.length-OldMsgi+PrevLen)>GlobalVar.GetPageSpaceAscii() )
				{
					// 开辟新存储空间以保存短信内容
					Temp=new byte[GlobalVar.GetPageSpaceAscii()];
					// 留出来分页前缀的空间，把前缀放在前面
					for(j=0;j<PrevLen;j++)
					{
						Temp[j]=PrevPage[j];
					}
					// 留出来分页后缀的空间，把非分页后缀部分的内容截取出来
					for(j=0;j<(GlobalVar.GetPageSpaceAscii()-PrevLen-NextLen);j++)
					{
						// Middle pieces hold the prefix at 0, then page space minus PrevLen minus
						// NextLen content bytes, then the suffix.
						Temp[PrevLen+j]=OldMsgContent[OldMsgi];
						OldMsgi++;
					}
					// 检测非ASCII码个数，如果是奇数，则需要把新短信末尾多余的非ASCII码丢弃，等待跟在后面的短信中取够两个再下发
					if( (GetNonAsciiCount(Temp)%2)!=0)
					{
						OldMsgi--;
						// 设置短信内容
						NewMsg[Count-1] = new ShortMsg();
						for(j=0;j<NextLen;j++)
						{
							Temp[GlobalVar.GetPageSpaceAscii()-NextLen-1+j]=NextPage[j];
						}
						byte[] Temp2=new byte[GlobalVar.GetPageSpaceAscii()-1];
						for(j=0;j<(GlobalVar.GetPageSpaceAscii()-1);j++)
						{
							Temp2[j]=Temp[j];
						}
						NewMsg[Count-1].SetMsgContent(Temp2);
						// 设置短信长度，包含分页标志长度
						NewMsg[Count-1].SetMsgLen(GlobalVar.GetPageSpaceAscii()-1);
						// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
						NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent())); 
						continue;
					}
					else
					{
						// 设置短信内容
						NewMsg[Count-1] = new ShortMsg();
						for(j=0;j<NextLen;j++)
						{
							Temp[GlobalVar.GetPageSpaceAscii()-NextLen+j]=NextPage[j];
						}
						NewMsg[Count-1].SetMsgContent(Temp);
						// 设置短信长度，包含分页标志长度
						NewMsg[Count-1].SetMsgLen(GlobalVar.GetPageSpaceAscii());
						// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
						NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent()));
					}
				}
				// 剩下未装入短信的原始短信长度也不能超过直接装入一个新消息的长度，新消息总长度要加上分页标志的长度
				else if( (OldMsgContent.length-OldMsgi+PrevLen)>GlobalVar.GetPageSpaceAscii() )
				{
					continue;
				}
				// 这种情况下短信能装到一条新短信中去，取出短信并加上分页前缀就可以退出了
				else
				{
					// 开辟新存储空间以保存短信内容
					Temp = new byte[OldMsgContent.length-OldMsgi+PrevLen];
					// 留出来分页前缀的空间，把前缀放在前面
					for(j=0;j<PrevLen;j++)
					{
						Temp[j]=PrevPage[j];
					}
					int tempi=OldMsgi;
					// The final piece is exactly the remaining bytes plus PrevLen long, 14 in the
					// 150-byte example.
					for(j=0;j<(OldMsgContent.length-tempi);j++)
					{
						Temp[PrevLen+j]=OldMsgContent[OldMsgi];
						OldMsgi++;
					}
					// 设置短信内容
					NewMsg[Count-1] = new ShortMsg();
					NewMsg[Count-1].SetMsgContent(Temp);
					// 设置短信长度，包含分页标志长度
					NewMsg[Count-1].SetMsgLen(Temp.length);
					// 设置短信内容格式，可能是ASCII码，也可能是非ASCII码
					NewMsg[Count-1].SetMsgFormat( ScanContent(NewMsg[Count-1].GetMsgContent()));
				}
			}
			break;
		}
		return 0;
	}

	/**
	 * Writes "(ii/nn)" in place over the first bytes of each piece's content array, into the space
	 * CutWithPageIndex left zero. For example, piece 2 of 3 gets the 7 bytes "(02/03)". A
	 * single-piece result is left alone.
	 */
	private void AddPageIndex()
	{
		int i,j;
		if(Count==1)
			return;
		for(i=0;i<Count;i++)
		{
			byte[] TempMsgContent=NewMsg[i].GetMsgContent();
			// Both numbers are 1-based and padded to two digits by PageIndexToString.
			String TempPageIndex="("+PageIndexToString(i+1)+"/"+PageIndexToString(Count)+")";
			byte[] TempPageIndexContent=TempPageIndex.getBytes();
			for(j=0;j<TempPageIndexContent.length;j++)
			{
				TempMsgContent[j]=TempPageIndexContent[j];
			}
			NewMsg[i].SetMsgContent(TempMsgContent);
		}
	}
	
	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12". A value outside 0..99 gives an empty
	 * string, which would shorten the stamped marker.
	 */
	private String PageIndexToString(int PageIndex)
	{
		String temp="";
		if((PageIndex>99)||(PageIndex<0))
			return "";
		temp=Integer.toString(PageIndex);
		if(temp.length()==1)
			temp="0"+temp;
		return temp;
	}
	
	/**
	 * Returns 15 as soon as any byte is negative as a Java byte, meaning its high bit is set;
	 * otherwise returns 0. The result becomes the piece's format value.
	 */
	private int ScanContent(byte[] content)
	{
		int i;
		for(i=0;i<content.length;i++)
		{
			if((content[i]>0x7F)||(content[i]<0))
			{
				return 15;
			}
		}
		return 0;
	}
	
	/**
	 * Counts high-bit bytes with the same test as ScanContent; the cut methods only look at
	 * whether this count is odd.
	 */
	private int GetNonAsciiCount(byte[] original)
	{
		int i=0;
		int count=0;
		for(i=0;i<original.length;i++)
		{
			if((original[i]>0x7F)||(original[i]<0))
				count++;
		}
		return count;
	}
}
