// Memory-mapped interrupt and timer units of a RISC-V platform, at the addresses of QEMU's virt machine:
// the CLINT (machine software interrupts and the machine timer, in the layout of the RISC-V ACLINT) and the PLIC.
var allUnits = [
	{
		unit: "clint",
		offset: "0x0200_0000",
		regs: [
			{name: "msip[n]", offset: "0x0 + 4 * i", permission: "RW", description: "Machine software interrupt pending of hart i (mip.MSIP).", fields: [
				{bits: "0", name: "MSIP", type: "RW", description: "Write 1 to raise the machine software interrupt of the hart, 0 to clear it."},
				{bits: "31:1", name: "Reserved", type: "RO", description: "Reads as zero."}
			]},
			{name: "mtimecmp[n]", offset: "0x4000 + 8 * i", permission: "RW", description: "Machine timer compare of hart i: the timer interrupt is pending while mtime >= mtimecmp.", fields: [
				{bits: "63:0", name: "MTIMECMP", type: "RW", description: "Compare value in timer ticks."}
			]},
			{name: "mtime", offset: "0xBFF8", permission: "RW", description: "Machine real-time counter, shared by all harts, counting at a constant frequency.", fields: [
				{bits: "63:0", name: "MTIME", type: "RW", description: "Current time in timer ticks."}
			]}
		]
	},
	{
		unit: "plic",
		offset: "0x0C00_0000",
		regs: [
			{name: "priority[n]", offset: "0x0 + 4 * i", permission: "RW", description: "Priority of interrupt source i; source 0 does not exist and priority 0 never interrupts.", fields: [
				{bits: "31:0", name: "PRIORITY", type: "WARL", description: "Source priority, higher is more urgent."}
			]},
			{name: "pending[n]", offset: "0x1000 + 4 * i", permission: "RO", description: "Interrupt pending bits of sources 32i to 32i+31.", fields: [
				{bits: "31:0", name: "PENDING", type: "RO", description: "One pending bit per source."}
			]},
			{name: "threshold", offset: "0x20_0000", permission: "RW", description: "Priority threshold of context 0: sources at or below it are masked.", fields: [
				{bits: "31:0", name: "THRESHOLD", type: "WARL", description: "Priority threshold."}
			]},
			{name: "claim", offset: "0x20_0004", permission: "RW", description: "Claim/complete of context 0: reading claims the highest pending source, writing its ID completes it.", fields: [
				{bits: "31:0", name: "ID", type: "RW", description: "Interrupt source ID, 0 when none is pending."}
			]}
		]
	}
];
