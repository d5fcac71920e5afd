// Control and status registers of the RISC-V privileged architecture: the machine-mode CSRs and satp.
// Bit positions are those of RV64; a field's description says where RV32 differs.
var csrFieldData = {
	"mstatus": {
		"name": "mstatus",
		"address": "0x300",
		"privilege": "MRW",
		"description": "Machine status register: global interrupt enables, previous privilege and interrupt-enable stacks, memory-access modifiers and extension state. RV32 keeps bits 63:32 in mstatush (0x310).",
		"fields": [
			{"bits": "1", "name": "SIE", "type": "WARL", "description": "Supervisor interrupt enable."},
			{"bits": "3", "name": "MIE", "type": "WARL", "description": "Machine interrupt enable."},
			{"bits": "5", "name": "SPIE", "type": "WARL", "description": "SIE before the last trap into S-mode."},
			{"bits": "6", "name": "UBE", "type": "WARL", "description": "U-mode data accesses are big-endian."},
			{"bits": "7", "name": "MPIE", "type": "WARL", "description": "MIE before the last trap into M-mode."},
			{"bits": "8", "name": "SPP", "type": "WARL", "description": "Privilege before the last trap into S-mode: 0 U, 1 S."},
			{"bits": "10:9", "name": "VS", "type": "WARL", "description": "Vector extension state: 0 Off, 1 Initial, 2 Clean, 3 Dirty."},
			{"bits": "12:11", "name": "MPP", "type": "WARL", "description": "Privilege before the last trap into M-mode: 0 U, 1 S, 3 M."},
			{"bits": "14:13", "name": "FS", "type": "WARL", "description": "Floating-point state: 0 Off, 1 Initial, 2 Clean, 3 Dirty."},
			{"bits": "16:15", "name": "XS", "type": "RO", "description": "Summary of additional user-mode extension state."},
			{"bits": "17", "name": "MPRV", "type": "WARL", "description": "Loads and stores use the privilege in MPP for translation and protection."},
			{"bits": "18", "name": "SUM", "type": "WARL", "description": "S-mode may access U-mode pages."},
			{"bits": "19", "name": "MXR", "type": "WARL", "description": "Loads from pages marked executable succeed."},
			{"bits": "20", "name": "TVM", "type": "WARL", "description": "Trap S-mode accesses to satp and sfence.vma."},
			{"bits": "21", "name": "TW", "type": "WARL", "description": "Trap wfi executed in lower privilege modes after a time limit."},
			{"bits": "22", "name": "TSR", "type": "WARL", "description": "Trap sret executed in S-mode."},
			{"bits": "33:32", "name": "UXL", "type": "WARL", "description": "XLEN of U-mode: 1 32, 2 64 (RV64 only)."},
			{"bits": "35:34", "name": "SXL", "type": "WARL", "description": "XLEN of S-mode: 1 32, 2 64 (RV64 only)."},
			{"bits": "36", "name": "SBE", "type": "WARL", "description": "S-mode data accesses are big-endian (RV32: mstatush bit 4)."},
			{"bits": "37", "name": "MBE", "type": "WARL", "description": "M-mode data accesses are big-endian (RV32: mstatush bit 5)."},
			{"bits": "63", "name": "SD", "type": "RO", "description": "Some of FS, VS or XS is Dirty (bit 31 on RV32)."}
		]
	},
	"misa": {
		"name": "misa",
		"address": "0x301",
		"privilege": "MRW",
		"description": "Machine ISA register: the base integer ISA width and the supported standard extensions, one bit per letter.",
		"fields": [
			{"bits": "0", "name": "A", "type": "WARL", "description": "Atomic extension."},
			{"bits": "2", "name": "C", "type": "WARL", "description": "Compressed extension."},
			{"bits": "3", "name": "D", "type": "WARL", "description": "Double-precision floating-point extension."},
			{"bits": "4", "name": "E", "type": "RO", "description": "RV32E/RV64E base ISA."},
			{"bits": "5", "name": "F", "type": "WARL", "description": "Single-precision floating-point extension."},
			{"bits": "7", "name": "H", "type": "WARL", "description": "Hypervisor extension."},
			{"bits": "8", "name": "I", "type": "WARL", "description": "RV32I/RV64I base ISA."},
			{"bits": "12", "name": "M", "type": "WARL", "description": "Integer multiply/divide extension."},
			{"bits": "16", "name": "Q", "type": "WARL", "description": "Quad-precision floating-point extension."},
			{"bits": "18", "name": "S", "type": "WARL", "description": "Supervisor mode implemented."},
			{"bits": "20", "name": "U", "type": "WARL", "description": "User mode implemented."},
			{"bits": "21", "name": "V", "type": "WARL", "description": "Vector extension."},
			{"bits": "23", "name": "X", "type": "WARL", "description": "Non-standard extensions present."},
			{"bits": "63:62", "name": "MXL", "type": "WARL", "description": "Machine XLEN: 1 32, 2 64, 3 128 (bits 31:30 on RV32)."}
		]
	},
	"mie": {
		"name": "mie",
		"address": "0x304",
		"privilege": "MRW",
		"description": "Machine interrupt-enable register: one enable bit per interrupt cause.",
		"fields": [
			{"bits": "1", "name": "SSIE", "type": "WARL", "description": "Supervisor software interrupt enable."},
			{"bits": "3", "name": "MSIE", "type": "WARL", "description": "Machine software interrupt enable."},
			{"bits": "5", "name": "STIE", "type": "WARL", "description": "Supervisor timer interrupt enable."},
			{"bits": "7", "name": "MTIE", "type": "WARL", "description": "Machine timer interrupt enable."},
			{"bits": "9", "name": "SEIE", "type": "WARL", "description": "Supervisor external interrupt enable."},
			{"bits": "11", "name": "MEIE", "type": "WARL", "description": "Machine external interrupt enable."}
		]
	},
	"mtvec": {
		"name": "mtvec",
		"address": "0x305",
		"privilege": "MRW",
		"description": "Machine trap-vector base address: where traps into M-mode jump, and the vectoring mode.",
		"fields": [
			{"bits": "1:0", "name": "MODE", "type": "WARL", "description": "0 Direct: all traps set pc to BASE. 1 Vectored: interrupts set pc to BASE + 4 x cause."},
			{"bits": "63:2", "name": "BASE", "type": "WARL", "description": "Trap vector base address, 4-byte aligned (bits 31:2 on RV32)."}
		]
	},
	"mscratch": {
		"name": "mscratch",
		"address": "0x340",
		"privilege": "MRW",
		"description": "Machine scratch register, typically holding a pointer to a machine-mode context area.",
		"fields": [
			{"bits": "63:0", "name": "MSCRATCH", "type": "RW", "description": "Scratch value (XLEN bits)."}
		]
	},
	"mepc": {
		"name": "mepc",
		"address": "0x341",
		"privilege": "MRW",
		"description": "Machine exception program counter: the address of the instruction that was interrupted or took the exception.",
		"fields": [
			{"bits": "63:0", "name": "MEPC", "type": "WARL", "description": "Exception pc; bit 0 is always zero, bit 1 too without the C extension."}
		]
	},
	"mcause": {
		"name": "mcause",
		"address": "0x342",
		"privilege": "MRW",
		"description": "Machine trap cause: whether the trap was an interrupt and its cause code.",
		"fields": [
			{"bits": "62:0", "name": "Exception Code", "type": "WLRL", "description": "Cause code, e.g. 2 illegal instruction, 3 breakpoint, 8 ecall from U-mode, 11 ecall from M-mode; for interrupts 3 software, 7 timer, 11 external."},
			{"bits": "63", "name": "Interrupt", "type": "RW", "description": "1 when the trap was an interrupt (bit 31 on RV32)."}
		]
	},
	"mtval": {
		"name": "mtval",
		"address": "0x343",
		"privilege": "MRW",
		"description": "Machine trap value: the faulting address or instruction bits, or zero.",
		"fields": [
			{"bits": "63:0", "name": "MTVAL", "type": "WARL", "description": "Trap-specific information (XLEN bits)."}
		]
	},
	"mip": {
		"name": "mip",
		"address": "0x344",
		"privilege": "MRW",
		"description": "Machine interrupt-pending register: one pending bit per interrupt cause.",
		"fields": [
			{"bits": "1", "name": "SSIP", "type": "WARL", "description": "Supervisor software interrupt pending."},
			{"bits": "3", "name": "MSIP", "type": "RO", "description": "Machine software interrupt pending."},
			{"bits": "5", "name": "STIP", "type": "WARL", "description": "Supervisor timer interrupt pending."},
			{"bits": "7", "name": "MTIP", "type": "RO", "description": "Machine timer interrupt pending."},
			{"bits": "9", "name": "SEIP", "type": "WARL", "description": "Supervisor external interrupt pending."},
			{"bits": "11", "name": "MEIP", "type": "RO", "description": "Machine external interrupt pending."}
		]
	},
	"mcycle": {
		"name": "mcycle",
		"address": "0xB00",
		"privilege": "MRW",
		"description": "Machine cycle counter: clock cycles executed by the hart (mcycleh at 0xB80 holds bits 63:32 on RV32).",
		"fields": [
			{"bits": "63:0", "name": "MCYCLE", "type": "RW", "description": "Cycle count."}
		]
	},
	"minstret": {
		"name": "minstret",
		"address": "0xB02",
		"privilege": "MRW",
		"description": "Machine instructions-retired counter (minstreth at 0xB82 holds bits 63:32 on RV32).",
		"fields": [
			{"bits": "63:0", "name": "MINSTRET", "type": "RW", "description": "Instructions retired."}
		]
	},
	"mvendorid": {
		"name": "mvendorid",
		"address": "0xF11",
		"privilege": "MRO",
		"description": "Vendor ID: JEDEC manufacturer ID of the core provider, or 0.",
		"fields": [
			{"bits": "6:0", "name": "Offset", "type": "RO", "description": "JEDEC ID within the bank, without the parity bit."},
			{"bits": "31:7", "name": "Bank", "type": "RO", "description": "Number of 0x7F continuation bytes of the JEDEC ID."}
		]
	},
	"marchid": {
		"name": "marchid",
		"address": "0xF12",
		"privilege": "MRO",
		"description": "Architecture ID: base microarchitecture of the hart, or 0.",
		"fields": [
			{"bits": "63:0", "name": "Architecture ID", "type": "RO", "description": "Microarchitecture identifier (XLEN bits)."}
		]
	},
	"mimpid": {
		"name": "mimpid",
		"address": "0xF13",
		"privilege": "MRO",
		"description": "Implementation ID: version of the processor implementation, or 0.",
		"fields": [
			{"bits": "63:0", "name": "Implementation", "type": "RO", "description": "Implementation version (XLEN bits)."}
		]
	},
	"mhartid": {
		"name": "mhartid",
		"address": "0xF14",
		"privilege": "MRO",
		"description": "Hart ID: integer ID of the hardware thread running the code; one hart has ID 0.",
		"fields": [
			{"bits": "63:0", "name": "Hart ID", "type": "RO", "description": "Hart identifier (XLEN bits)."}
		]
	},
	"satp": {
		"name": "satp",
		"address": "0x180",
		"privilege": "SRW",
		"description": "Supervisor address translation and protection: translation mode, address-space ID and root page-table PPN.",
		"fields": [
			{"bits": "43:0", "name": "PPN", "type": "WARL", "description": "Physical page number of the root page table (bits 21:0 on RV32)."},
			{"bits": "59:44", "name": "ASID", "type": "WARL", "description": "Address space identifier (bits 30:22 on RV32)."},
			{"bits": "63:60", "name": "MODE", "type": "WARL", "description": "0 Bare, 8 Sv39, 9 Sv48, 10 Sv57 (RV32: bit 31, 1 Sv32)."}
		]
	}
};
