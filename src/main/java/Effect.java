/*
 * Runs a frame-by-frame list of visual effects, each stored as an int array in EffectV with slots
 * named by the EFT_ constants. The addEffect overloads remap some effect types onto shared
 * animation data and append a new array. drawEffect is called once per frame: it waits out each
 * effect's start delay, queues the current animation frame through Tools, advances frames using
 * durations from Data.effectMotionData, and calls sub when a play ends so the effect repeats or is
 * removed. removeEff deletes every effect carrying a given delete flag.
 */
import java.util.Vector;

public final class Effect
{
	//特效信息数组字段定义
	/**
	 * 特效X
	 */
	public static final byte EFT_X = 0;
	/**
	 * 特效Y
	 */
	public static final byte EFT_Y = 1;
	public static final byte EFT_INDEX = 2; //特效帧索引
	/**
	 * 特效数组字段，定义特效的类型
	 */
	public static final byte EFT_TYPE = 3;
	public static final byte EFT_TRANS = 4; //特效转向
	public static final byte EFT_LEVEL = 5; //特效绘制层级
	public static final byte EFT_FRAME = 6; //特效时间
	public static final byte EFT_COUNT = 7; //特效播放次数
	public static final byte EFT_DELFLAG = 8; //特效删除标志
	public static final byte EFT_DELAY = 9; //特效暂停时间
	public static final byte EFT_TIME = 10; //特效持续时间
	/**
	 * Only arrays built by the 11-argument addEffect have this slot, plus a scale at index 12; the
	 * other arrays end at EFT_TIME.
	 */
	public static final byte EFT_DEGREES = 11;  //旋转角度

	/**
	 * 删除特效
	 * @param temp 特效数组
	 * @param i 特效在列表中的索引
	 */
	private static int  sub(int[] temp, int i)
	{

		// A count of -1 replays forever. Otherwise each finished play lowers the count, and at 0
		// the effect is removed and i-1 is returned so the caller's i++ lands on the element that
		// slid into slot i.
		if(temp[EFT_COUNT] == -1)
			temp[EFT_INDEX] = 0;
		else
		{
			if((--temp[EFT_COUNT]) == 0)
			{
				EffectV.removeElementAt(i);
				i--;
			}
			else
				temp[EFT_INDEX] = 0;
		}
		return i;
	}

	static int r = 0;
	static int[] rValue = new int[]{28, 44, 56};
	public static Vector  EffectV = new Vector();
	public static Vector  EffectGroupV = new Vector();

	static short imgID = 0;

	/**
	 * 绘制特效
	 */
	public static void drawEffect()
	{
		int adx, adxMirror, ady;
		// The size is read again on each pass because removals shorten the list during the loop.
		for(int i=0; i<EffectV.size(); i++)
		{
			int[] temp = (int[])EffectV.elementAt(i);
			if(temp[EFT_DELAY] > 0)
			{
				temp[EFT_DELAY]--;
				continue;
			}


			short id = (short)temp[EFT_TYPE];
			byte[][] data = Data.effectMotionData[id][0];

			// Past the last animation frame, the effect idles without drawing until the index
			// reaches EFT_TIME. With 5 frames and time 8, the index steps 5, 6, 7 and the play
			// ends at 8.
			if(temp[EFT_INDEX] >= data.length)
			{
				if((++temp[EFT_INDEX]) >= temp[EFT_TIME])
				{
					i = sub(temp, i);
				}
			}
			else
			{
				imgID = id;
				// An effect whose image is not loaded is dropped at once.
				if(Tools.getImage(3,imgID) == null)
				{
					EffectV.removeElementAt(i);
					i--;
				}
				else
				{
					int drawLevel = temp[EFT_LEVEL];
					int curIndex = Tools.getMotionValue(data[temp[EFT_INDEX]], 0);
					int tmpTrans = Tools.getMotionValue(data[temp[EFT_INDEX]], 1);
					byte trans =(byte) (temp[EFT_TRANS] == 1 ? (tmpTrans ^ 1) : tmpTrans);
					adx = Tools.getMotionValue(data[temp[EFT_INDEX]], 3) * -1;
					adxMirror = Tools.getMotionValue(data[temp[EFT_INDEX]], 4) * -1;
					ady = Tools.getMotionValue(data[temp[EFT_INDEX]], 5) * -1;
					// The draw path depends on which data exists for this type: a whole image with
					// no clip data, a single clip with no frame data, or a composed frame.
					if(Data.effectClipData[id] == null)
					{
						Tools.addImage(3,imgID, temp[EFT_X] + (temp[EFT_TRANS] == 0 ? adx : adxMirror),
								       temp[EFT_Y]+ady, (byte) 2, trans, drawLevel);
					}

					else if(Data.effectFrameData[id] == null)
					{
						Tools.addImage(3,imgID, temp[EFT_X] + (temp[EFT_TRANS] == 0 ? adx : adxMirror), temp[EFT_Y]+ady,
							                  Data.effectClipData[id][curIndex], (byte) 2, trans, drawLevel);
					}

					else
					{
						Tools.addFrame(3,imgID, Data.effectFrameData[id],
										 Data.effectClipData[id], temp[EFT_X] + (temp[EFT_TRANS] == 0 ? adx : adxMirror),
										 temp[EFT_Y]+ady, curIndex, trans != 0, (byte) 2, drawLevel);
					}

					// The frame duration is loaded from column 2 when the counter reaches zero.
					// With time 0, the play ends when the index reaches the frame count.
					if(temp[EFT_FRAME] <= 0)
					{
						temp[EFT_FRAME] = Tools.getMotionValue(data[temp[EFT_INDEX]], 2);
					}
					if(--temp[EFT_FRAME] <= 0)
						if((++temp[EFT_INDEX])>=Math.max(temp[EFT_TIME], data.length))
							i = sub(temp, i);
				}
			}
		}
	}

	/**
	 * Remapped types then play once with delete flag -1, no delay and no idle time.
	 */
	public static void addEffect(int x, int y, int type, int isMirror, int drawLevel)
     {
			//部分特效类型复用其他类型的动画数据
			if(type == 6 || type == 24
					 || type == 25)
				type = 0;
			else if(type == 13 || type== 20)
				type = 1;
			else if(type == 16 || type == 12)
				type = 4;
			else if(type == 5 || type == 9 || type == 21)
				type = 15;
			else if(type == 11 || type == 14)
				type = 10;
			else if(type == 22)
				type = 18;
			addEffect(x, y, type, isMirror, drawLevel, 1, -1, 0, 0);
	 }
	public static void addEffect(int x, int y, int type, int isMirror, int drawLevel, int count,int delFlag,int delay,int time)
	{
		EffectV.addElement(new int[]{x, y, 0, type, isMirror, drawLevel, 0, count,delFlag,delay,time});
	}

	/**
	 * Same remapping as the 5-argument overload; the conditions do not overlap, so their order
	 * does not change the result.
	 */
	public static void addEffect(int x, int y, int type,int degrees,int scale,int isMirror,int drawLevel)
	{
			if(type == 6 || type == 24
					|| type == 25)
			type = 0;
			else if(type == 13 || type== 20)
				type = 1;
			else if(type == 16 || type == 12)
				type = 4;
			else if(type == 5 || type == 9 || type == 21)
				type = 15;
			else if(type == 22)
				type = 18;
			else if(type == 11 || type == 14)
				type = 10;
			addEffect(x, y, type, isMirror, drawLevel, 1, -1, 0, 0, degrees, scale);
	}


	public static void addEffect(int x, int y, int type,int isMirror,int drawLevel,int count,int delFlag,int delay,int time,int degrees,int scale)
	{
		EffectV.addElement(new int[]{x, y, 0, type, isMirror, drawLevel, 0,count,delFlag,  delay,time,degrees,scale});
	}

	public static void removeEff(int flag)
	{
		// Walks backward so a removal does not shift an unvisited element into the current slot.
		for(int i=EffectV.size()-1; i>=0; i--)
		{
			int[] temp = (int[])EffectV.elementAt(i);
			if(temp[EFT_DELFLAG] == flag)
				EffectV.removeElementAt(i);
		}
	}
}
