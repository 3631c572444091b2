// ############################################
//     Данные для вывода сюжета
// ############################################
public interface StoryData
{
	int[][] storyRegionsA = {
		{ 600 }, { 601 }, { 602 }, { 603 }, { 604 }, { 605 }, { 606 }, { 607 }, { 608 },
		{ 609 }, { 610 }, { 611 }, { 612 }, { 613 }, { 614 }, { 615 }, { 616 }, { 617 },
		{ 618 }, { 619 }, { 620 }, { 621 }, { 622 }, { 623 }, { 624 }, { 625 }, { 626 },
		{ 627 }, { 628 }, { 629 }, { 630 }, { 631 }, { 632 }, { 633 }, { 634 }, { 635 },
		{ 636 }, { 637 }, { 638 }, { 639 }, { 640 }, { 641 }, { 642 }, { 643 }, { 644 },
		{ 645 }, { 646 }, { 647 }, { 648 }, { 649 }, { 650 }, { 651 }, { 652 }, { 653 },
		{ 654 }, { 655 }, { 656 }, { 657 }, { 658 }, { 659 }, { 660 }, { 661 }, { 662 },
	};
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
