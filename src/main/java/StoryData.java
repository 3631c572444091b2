// ############################################
//     Данные для вывода сюжета
// ############################################
public interface StoryData
{
	int[][] storyRegionsA = {};
	int[] storyRegionsB = {};
	int[][] storyRegionsC =
	{
		new int[] {},
		new int[] {},
		new int[] { 248, 32 },
		new int[] { 328, 165 },
		new int[] { 168, 194 },
		new int[] { 113, 147 },
		new int[] { 47, 31 },
	};
	int[] storyRegionBounds = {};
	int[][] storyRegionsD = {};
	int[] storyRegionsE = {};
	int[] storyOffsets = {
		2068000,
		2073000,
		2078000,
		2085000,
		2086000,
		2101000,
		2110000,
	};
	int[][] storyRegionsF = {};
	int[][][] storyRegionTables = {};
	String[] storyImagePaths = {
		"/" + "storydrakon.png",
		"/" + "storyfermer.png",
		"/" + "storyklaus.png",
		"/" + "storykoluchka.png",
		"/" + "storylora.png",
		"/" + "storymag.png",
		"/" + "storymaron.png",
		"/" + "storyosminog.png",
		"/" + "storyvedma.png",
		"/" + "storyvedma2.png",
		"/" + "storymaron.png",
		"/" + "storymaron.png",
	};
}
